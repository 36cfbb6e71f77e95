/*
 * Loads a set of job member names from a text file and answers whether a job is excluded by its
 * member name. A null path or an unreadable file gives an empty set, so no job is excluded.
 */
package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

class ExcludeFile {

    private final Set<String> excludeJobs;

    public ExcludeFile(String filePath) {
        this.excludeJobs = readFile(filePath);
    }

    private List<String> readLines(final String filename) {
        try {
            return Files.readAllLines(Paths.get(filename));
        } catch (IOException ignore) {
            return Collections.emptyList();
        }
    }

    private Set<String> readFile(String filePath) {
        List<String> lines = Optional.ofNullable(filePath).map(this::readLines).orElse(Collections.emptyList());
        // Lines starting with "#" are comments. Other lines are stored whole and untrimmed, so a
        // trailing space must match too.
        return lines.stream().filter(line -> !line.startsWith("#")).collect(Collectors.toSet());
    }

    public boolean isExcluded(CommonJobFH job) {
        // A null job or a null member name gives false.
        return Optional.ofNullable(job).map(CommonJobFH::getJobMemName).map(excludeJobs::contains).orElse(false);
    }

}
