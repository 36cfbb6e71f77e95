/*
 * Walks two job streams side by side, the legacy records and the Control-M records, both of which
 * must be sorted by job member name. Each pair is classed as same time, same day at a different
 * time, only in Control-M, or only in one legacy origin, and each result goes to the ReportWriter.
 * The method returns count lines for a summary. Control-M records first pass through the
 * Control-M, folder and job name filters. Rejected records are counted in a field that each
 * compare run resets to zero.
 */
package com.zaldetra.cnvvalidation;

import com.zaldetra.cnvvalidation.report.ReportWriter;

import java.io.IOException;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CompareReports {

    private final String forecastCompareLevel;
    private final boolean includeOKJobs;
    private final CommonRepositoryReader legacySortedRepository;
    private final CommonRepositoryReader controlmSortedRepository;
    private final String[] filterByControlM;
    private final String[] filterByFolder;
    private final String[] filterByJobname;

    /**
     * Counts Control-M records dropped by the filters. It is reset at the start of each compare
     * run and is reported only when above zero.
     */
    private Integer filteredCounter = 0;
    private final ReportWriter reportWriter;
    private final ZoneOffset legacyReportTimeZone;

    public CompareReports(CommonRepositoryReader legacySortedRepository, CommonRepositoryReader controlmSortedRepository, ExternalParameters externalParameters, ReportWriter reportWriter) {
        this.legacySortedRepository = legacySortedRepository;
        this.controlmSortedRepository = controlmSortedRepository;
        this.forecastCompareLevel = externalParameters.getForecastCompareLevel();
        // Only the exact, case-sensitive value "YES" turns on reporting of matched jobs, so "yes"
        // leaves it off. Unmatched jobs are reported either way.
        this.includeOKJobs = "YES".equals(externalParameters.getIncludeOKJobs());
        this.legacyReportTimeZone = externalParameters.getLegacyTZ();
        // Filters are comma-separated, so "A,B*" gives the items A and B*. An empty parameter
        // gives one blank item, which matches everything.
        this.filterByControlM = externalParameters.getFilterByControlM().split(",");
        this.filterByFolder = externalParameters.getFilterByFolder().split(",");
        this.filterByJobname = externalParameters.getFilterByJobname().split(",");

        this.reportWriter = reportWriter;
    }

    /**
     * Merges the two streams like sorted lists. When the heads share a name and occurrence, both
     * streams advance; otherwise the head with the smaller name is reported alone and only that
     * stream advances. For example, Control-M A,C against legacy A,B: A pairs, B is only in
     * legacy, and C is drained as only in Control-M.
     */
    @NotNull
    public List<String> compareSortedCtmLeg() throws Exception {
        List<String> ll = new LinkedList<>();
        int onSameTimeCounter = 0;
        int onDifferentTimeCounter = 0;
        int onlyCtmCounter = 0;
        // Only-legacy counts are kept per origin, because legacy records carry their own origin.
        // The HashMap leaves the order of these summary lines unfixed.
        Map<String, Integer> onlyLegCounterMap = new HashMap<>();
        filteredCounter = 0;
        // Must come before the first fetch, so that the title records are not compared as jobs.
        skipTitle();
        CommonJobFH legacyJob = legacySortedRepository.fetch();
        CommonJobFH ctmJob = ctmFetchFiltered(controlmSortedRepository);

        while (isValidJobs(legacyJob, ctmJob)) {

            // Same day and time is tested first because it implies same day; in the other order
            // every match would be counted as a different time.
            if (isOnSameDayAndTime(legacyJob, ctmJob)) {
                if (includeOKJobs)
                    reportWriter.reportJob(ctmJob, legacyJob, Globals.bothOnSameTime(forecastCompareLevel));
                onSameTimeCounter++;
                legacyJob = legacySortedRepository.fetch();
                ctmJob = ctmFetchFiltered(controlmSortedRepository);

            } else if (isOnSameDay(legacyJob, ctmJob)) {
                if (includeOKJobs)
                    reportWriter.reportJob(ctmJob, legacyJob, Globals.bothOnSameDayAndDifferentTime(forecastCompareLevel));
                onDifferentTimeCounter++;

                legacyJob = legacySortedRepository.fetch();
                ctmJob = ctmFetchFiltered(controlmSortedRepository);

            } else {

                // Equal names with different occurrences give zero here, so the legacy record is
                // reported alone and advanced.
                if (ctmJob.getJobMemName().compareTo(legacyJob.getJobMemName()) < 0) {
                    reportWriter.reportJob(ctmJob, null, Globals.OnlyinControlM);
                    onlyCtmCounter++;

                    ctmJob = ctmFetchFiltered(controlmSortedRepository);
                } else {
                    // The status text is Globals.Onlyin followed by the legacy record's origin.
                    reportWriter.reportJob(null, legacyJob, Globals.Onlyin + legacyJob.getOrigin());
                    if (!onlyLegCounterMap.containsKey(legacyJob.getOrigin()))
                        onlyLegCounterMap.put(legacyJob.getOrigin(), 1);
                    else
                        onlyLegCounterMap.put(legacyJob.getOrigin(), onlyLegCounterMap.get(legacyJob.getOrigin()) + 1);

                    legacyJob = legacySortedRepository.fetch();
                }
            }
        }

        // The main loop ends when either side runs out, so legacyJob is null whenever this loop
        // body runs.
        while (ctmJob != null) {
            reportWriter.reportJob(ctmJob, legacyJob, Globals.OnlyinControlM);
            onlyCtmCounter++;
            ctmJob = ctmFetchFiltered(controlmSortedRepository);
        }

        // At most one of the two drain loops finds records, because the main loop stopped only
        // when a side was exhausted.
        while (legacyJob != null) {
            reportWriter.reportJob(null, legacyJob, Globals.Onlyin + legacyJob.getOrigin());
            if (!onlyLegCounterMap.containsKey(legacyJob.getOrigin()))
                onlyLegCounterMap.put(legacyJob.getOrigin(), 1);
            else
                onlyLegCounterMap.put(legacyJob.getOrigin(), onlyLegCounterMap.get(legacyJob.getOrigin())+ 1);

            legacyJob = legacySortedRepository.fetch();
        }

        if (filteredCounter > 0)
            ll.add(Globals.FilteredCTMJobsBJF + forecastCompareLevel + Globals.FilteredCTMJobsAJF + filteredCounter.toString());
        ll.add(Globals.NumOKJobsBJF + Globals.bothOnSameTime(forecastCompareLevel) + Globals.NumOKJobsAJF + onSameTimeCounter);
        ll.add(Globals.NumOKJobsBJF + Globals.bothOnSameDayAndDifferentTime(forecastCompareLevel) + Globals.NumOKJobsAJF + onDifferentTimeCounter);
        ll.add(Globals.NumCTMJobsBJF + forecastCompareLevel + Globals.NumCTMJobsAJF + onlyCtmCounter);
        // One line per origin that had unmatched legacy jobs; origins with none get no line.
        for (String legacyName: onlyLegCounterMap.keySet())
            ll.add(Globals.NumOnlyJobsBJF + forecastCompareLevel + Globals.NumOnlyJobsAJF + legacyName + ": " + onlyLegCounterMap.get(legacyName).toString());

        // The writer is closed before returning; the summary lines go back to the caller and are
        // not written to it.
        reportWriter.close();
        return ll;
    }

    /**
     * Discards the first record of each repository as its title. The Control-M read here bypasses
     * the filters, so it does not add to the filtered count.
     */
    private void skipTitle() throws IOException {
        legacySortedRepository.fetch();
        controlmSortedRepository.fetch();
    }

    private boolean isValidJobs(CommonJobFH legacyJob, CommonJobFH ctmJob) {
        return (ctmJob != null) && (legacyJob != null);
    }

    boolean isOnSameDayAndTime(CommonJobFH legacyJob, CommonJobFH ctmJob) {
        return isOnSameDay(legacyJob, ctmJob) && isOnSameTime(legacyJob, ctmJob);
    }

    private boolean isOnSameTime(CommonJobFH legacyJob, CommonJobFH ctmJob) {
        // toHours truncates toward zero, so start times up to just under an hour apart in either
        // direction count as the same time. For example, 59 minutes gives 0 and a match, while 61
        // minutes gives 1 or -1. The legacy time is read in the configured legacy zone.
        return Duration.between(legacyJob.getStartRunTime(legacyReportTimeZone), ctmJob.getStartRunTime()).toHours() == 0;
    }

    private boolean isOnSameDay(CommonJobFH legacyJob, CommonJobFH ctmJob) {
        // Despite its name, this compares no dates: it needs an exact, case-sensitive match of
        // member name plus occurrence.
        return ctmJob.getJobMemName().equals(legacyJob.getJobMemName()) && ctmJob.getJobMemNameOccurrence().equals(legacyJob.getJobMemNameOccurrence());
    }

    /**
     * Reads until a record passes every filter set and returns null at the end of the stream.
     * Within a set, any one item matching is enough; a record must pass all three sets. A rejected
     * record is counted once, because continue skips the remaining sets.
     */
    private CommonJobFH ctmFetchFiltered(CommonRepositoryReader crCtm) throws IOException {
        CommonJobFH cj;

        while ((cj = crCtm.fetch()) != null) {
            // A set with no items is skipped, so every record passes it.
            if (filterByControlM.length > 0) {
                boolean matched = false;
                for (int filterItem = 0; filterItem < filterByControlM.length; filterItem++) {
                    if (filterByControlM[filterItem].length() > 0) {  // TODO:  Move this Filter logic to CommonJobFH (as it is used in multiple places)
                        // A trailing "*" means a case-insensitive prefix match, so "PROD*" matches
                        // "prod01". A lone "*" leaves an empty prefix, which matches every name.
                        if (filterByControlM[filterItem].substring(filterByControlM[filterItem].length() - 1).equals("*")) {
                            if (cj.getControlm().toUpperCase().startsWith(filterByControlM[filterItem].substring(0, filterByControlM[filterItem].length() - 1).toUpperCase()))
                                matched = true;
                        } else {
                            // Without "*" the whole name must match, ignoring case.
                            if (cj.getControlm().equalsIgnoreCase(filterByControlM[filterItem]))
                                matched = true;
                        }
                    } else {  // blank filter means all match
                        // A blank item, such as the middle one in "A,,B", makes the whole set
                        // accept every record.
                        matched = true;
                    }
                }
                if (!matched) { // Control-M doesn't match the filters, move to next job.
                    filteredCounter++;
                    continue;
                }
            }
            // The folder filter uses the same item rules as the Control-M filter.
            if (filterByFolder.length > 0) {
                boolean matched = false;
                for (int filterItem = 0; filterItem < filterByFolder.length; filterItem++) {
                    if (filterByFolder[filterItem].length() > 0) {  // TODO:  Move this Filter logic to CommonJobFH (as it is used in multiple places)
                        if (filterByFolder[filterItem].substring(filterByFolder[filterItem].length() - 1).equals("*")) {
                            if (cj.getFolder().toUpperCase().startsWith(filterByFolder[filterItem].substring(0, filterByFolder[filterItem].length() - 1).toUpperCase()))
                                matched = true;
                        } else {
                            if (cj.getFolder().equalsIgnoreCase(filterByFolder[filterItem]))
                                matched = true;
                        }
                    } else { // blank filter means all match
                        matched = true;
                    }
                }
                if (!matched) { // Folder doesn't match the filters, move to next job.
                    filteredCounter++;
                    continue;
                }
            }
            // The job name filter uses the same rules again.
            if (filterByJobname.length > 0) {
                boolean matched = false;
                for (int filterItem = 0; filterItem < filterByJobname.length; filterItem++) {
                    if (filterByJobname[filterItem].length() > 0) {  // TODO:  Move this Filter logic to CommonJobFH (as it is used in multiple places)
                        if (filterByJobname[filterItem].substring(filterByJobname[filterItem].length() - 1).equals("*")) {
                            if (cj.getJobMemName().toUpperCase().startsWith(filterByJobname[filterItem].substring(0, filterByJobname[filterItem].length() - 1).toUpperCase()))
                                matched = true;
                        } else {
                            if (cj.getJobMemName().equalsIgnoreCase(filterByJobname[filterItem]))
                                matched = true;
                        }
                    } else  {  // blank filter means all match
                        matched = true;
                    }
                }
                if (!matched) {  // Job name doesn't match the filters, move to next job.
                    filteredCounter++;
                    continue;
                }
            }
            // Passed all three sets, so it is not counted as filtered.
            return cj; // We have a valid CTM job
        }
        return null;  // No more Control-M jobs
    }
}
