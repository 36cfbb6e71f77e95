package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

//
// This class wraps an external command run through cmd, with STDERR redirected to a file
//
public class ExternalCommand {
    private final ProcessBuilder processBuilder;
    private final String command;
    private final String redirectOutputFile;

    private int exitValue;
    private String exitErrors = null;

    public ExternalCommand(final String command, final String redirectOutputFile) {
        this.redirectOutputFile = redirectOutputFile;
        // STDERR is redirected by cmd itself, so the file path is written into the command line,
        // quoted so that a path with a space stays one file name.
        this.command = command + " 2>\"" + redirectOutputFile + "\"";
        // This depends on cmd.exe, so it runs only on Windows.
        processBuilder = new ProcessBuilder("cmd", "/C", this.command);
        // STDOUT is never read, so it is discarded rather than left to fill the pipe and block the
        // command.
        processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
    }

    public void start() throws IOException, InterruptedException {
        Process process = processBuilder.start();
        exitValue = process.waitFor();

        // The error file is read only on a non-zero exit; otherwise exitErrors stays null, and
        // toString leaves it out.
        if (exitValue != 0)
            exitErrors =  new String(Files.readAllBytes(Paths.get(redirectOutputFile))).trim();
    }

    public int getExitValue() {
        return exitValue;
    }

    public String getExitErrors() {
        return exitErrors;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "External Command: " + command + (redirectOutputFile != null ? " STDERR > " + redirectOutputFile : "") + " Return value [" + exitValue
                + "]" + ((exitErrors != null) ? " Return errors [" + exitErrors + "]" : "");
    }

}
