/*
 * Stand-in for the Automation API client builder. Control-M's server is not rebuilt: forServer
 * gives a client that answers from the folder named by CTM_STANDIN_DIR (StandInAAPIClient),
 * wrapped by the builder's decorator.
 */
package com.zaldetra.ctmconvert;

import io.swagger.client.ApiClient;

import java.util.function.BiFunction;

public class AAPIClientBuilder {

	private final Printer printer;
	private final BiFunction<AAPIClient, Printer, AAPIClient> decorator;

	public AAPIClientBuilder(NullLogger logger, Printer printer, BiFunction<AAPIClient, Printer, AAPIClient> decorator) {
		this.printer = printer;
		this.decorator = decorator;
	}

	public AAPIClient forServer(String endpoint, String token, ApiClient apiClient) {
		return decorator.apply(new StandInAAPIClient(System.getenv("CTM_STANDIN_DIR")), printer);
	}
}
