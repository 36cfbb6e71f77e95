/*
 * Fetches a report in CSV form from the server's automation API and writes it to a local file.
 * downloadReportTo logs in, then picks a path by the server version in the login result. Below
 * 9.21.0 it asks for the report, gets a URL back and streams that URL into the file. From 9.21.0
 * on it starts a report run, polls its status and downloads the finished report by id. Every API
 * result passes through getOrThrow, so any failure stops the download with an
 * IllegalArgumentException that carries the server message plus a hint.
 */
package com.zaldetra.cnvvalidation;

import arrow.core.Either;

import com.zaldetra.ctmconvert.AAPIClient;
import com.zaldetra.ctmconvert.AAPIClientBuilder;
import com.zaldetra.ctmconvert.AAPIClientPrinterDecorator;
import com.zaldetra.ctmconvert.ApiFailure;
import com.zaldetra.ctmconvert.ConsolePrinter;
import com.zaldetra.ctmconvert.NullLogger;
import com.zaldetra.ctmconvert.Printer;

import io.swagger.client.ApiClient;
import io.swagger.client.model.InputStreamResource;
import io.swagger.client.model.LoginResult;
import io.swagger.client.model.ReportResult;
import io.swagger.client.model.RunReport;
import io.swagger.client.model.RunReportInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.module.ModuleDescriptor;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ReportingClient {
	/**
	 * Seconds slept between status polls.
	 */
	public static final int TIMEOUT = 3;
	/**
	 * Extra polls after the first, so the defaults give a report up to 11 status checks and 30
	 * seconds of waiting.
	 */
	public static final int NUMBER_OF_RETRIES = 10;

	private final ExternalParameters parameters;
	private final long timeout;
	private final int numberOfRetries;

	public ReportingClient(ExternalParameters parameters) {
		this(parameters, TIMEOUT, NUMBER_OF_RETRIES);
	}

	public ReportingClient(ExternalParameters parameters, long timeout, int numberOfRetries) {
		this.parameters = parameters;
		this.timeout = timeout;
		this.numberOfRetries = numberOfRetries;
	}

	public void downloadReportTo(String downloadPath) {
		AAPIClient client = new AAPIClientBuilder(NullLogger.INSTANCE, ConsolePrinter.INSTANCE,
				((AAPIClient apiClient, Printer printer) -> new AAPIClientPrinterDecorator(apiClient, printer, NullLogger.INSTANCE)))
				.forServer(parameters.getAAPIEndpoint(), null, new ApiClient());

		// A login failure stops here, and the result also supplies the version that selects the
		// download path.
		LoginResult login = getOrThrow(client.login(parameters.getEmUser(), parameters.getEmPass()), "Unable to login to Control-M");

		if (isVersionLessThan921(login)) {
			ReportResult reportResult = getOrThrow(client.getReport(parameters.getAutomationAPIVerificationReportName(), "CSV"),
					"Verify that the %s report template has been loaded and saved in Control-M Reports".formatted(parameters.getAutomationAPIVerificationReportName()));

			saveReport(reportResult, downloadPath);
		} else {
			downloadReportVersion921(downloadPath, client);
		}
	}

	private void downloadReportVersion921(String downloadPath, AAPIClient client) {
		RunReport runReport = new RunReport();
		runReport.setName(parameters.getAutomationAPIVerificationReportName());
		runReport.setFormat("CSV");
		RunReportInfo runReportResult = getOrThrow(client.runReport(runReport),
				"Verify that the %s report template has been loaded and saved in Control-M Reports".formatted(parameters.getAutomationAPIVerificationReportName()));

		// The report id from the run request is polled until its status reads SUCCEEDED or the
		// retries run out.
		boolean isReady = retry(() -> client.getReportStatus(runReportResult.getReportId()), this::isReady, numberOfRetries);
		if (isReady) {
			InputStreamResource result = getOrThrow(client.downloadReportById(runReportResult.getReportId()), "Unable to download report");

			try {
				try (InputStream reportStream = result.getInputStream()) {
					// REPLACE_EXISTING overwrites any earlier file at downloadPath instead of
					// failing.
					Files.copy(reportStream, new File(downloadPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			throw new IllegalArgumentException("Unable to download report");
		}
	}

	private boolean isReady(Either<ApiFailure, RunReportInfo> reportStatusResult) {
		// A failed status call counts as not ready, so it is polled again rather than stopping the
		// download.
		return reportStatusResult.orNone()
				.filter(runReportInfo -> runReportInfo.getStatus().equals("SUCCEEDED"))
				.isNotEmpty();
	}

	private <T> boolean retry(Supplier<T> action, Predicate<T> isReady, int numberOfRetries) {
		// Tries once, then sleeps and recurses with one fewer retry; a count of n allows up to n+1
		// calls, and zero or less allows exactly one.
		T result = action.get();

		if (isReady.test(result)) {
			return true;
		} else if (numberOfRetries > 0) {
			sleep();

			return retry(action, isReady, numberOfRetries - 1);
		} else {
			return false;
		}
	}

	/**
	 * Any interruption or other error while waiting is rethrown as IllegalArgumentException.
	 */
	private void sleep() {
		try {
			TimeUnit.SECONDS.sleep(timeout);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private boolean isVersionLessThan921(LoginResult login) {
		// ModuleDescriptor.Version compares numeric parts as numbers, so 9.9.0 counts below
		// 9.21.0, and 9.21.0 itself takes the run-and-poll path.
		return ModuleDescriptor.Version.parse(login.getVersion()).compareTo(ModuleDescriptor.Version.parse("9.21.0")) < 0;
	}

	private void saveReport(ReportResult reportResult, String downloadPath) {
		// The target file is opened, and so created or truncated, before the source connection; if
		// anything fails it can be left empty or partly written, and the error is rethrown with
		// its message.
		try (FileOutputStream targetStream = new FileOutputStream(downloadPath);
				ReadableByteChannel source = getReportFrom(reportResult)) {
			// On this blocking channel transferFrom copies until the stream ends, with
			// Long.MAX_VALUE serving only as an upper bound.
			targetStream.getChannel().transferFrom(source, 0, Long.MAX_VALUE);
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to download report from Control-M:\n " + e.getMessage());
		}
	}

	private ReadableByteChannel getReportFrom(ReportResult reportResult) throws GeneralSecurityException, IOException {
		URLConnection connection = new URL(reportResult.getReportURL()).openConnection();
		// Only this download trusts every certificate; the JVM's default stays as it was.
		if (connection instanceof HttpsURLConnection httpsConnection) {
			httpsConnection.setSSLSocketFactory(createTrustAllCertificatesSSLContext().getSocketFactory());
		}
		return Channels.newChannel(connection.getInputStream());
	}

	private <T> T getOrThrow(Either<ApiFailure, T> apiResult, String message) {
		if (apiResult.isLeft()) {
			// The thrown message puts the API failure message and the hint on separate lines, and
			// falls back to Unknown Error when no message is available.
			throw new IllegalArgumentException(
					Optional.ofNullable(apiResult.swap()
									.orNone()
									.map(apiFailure -> appendMessageToFailureMessage(apiFailure.getMessage(), message))
									.orNull())
							.orElse("Unknown Error"));
		} else {
			return apiResult.orNull();
		}
	}

	private String appendMessageToFailureMessage(String apiFailureMessage, String message) {
		// An empty hint leaves the failure message alone and adds no trailing newline.
		if (message.isEmpty()) {
			return apiFailureMessage;
		} else {
			return apiFailureMessage + "\n" + message;
		}
	}

	private SSLContext createTrustAllCertificatesSSLContext() throws GeneralSecurityException {
		TrustManager trustAllCertificates = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				// do nothing
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
				// do nothing
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};

		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, new TrustManager[] { trustAllCertificates }, new SecureRandom());

		return sslContext;
	}
}
