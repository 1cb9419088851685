/*
 * Runs genotype calling on paired signals and gprobs files. It validates the options and opens the
 * per-run outputs and the per-cohort outputs. Each marker from the stream then goes through an HWE
 * filter and a missing-rate filter. Markers that pass both are numbered in the markers file, given
 * pooled genotype frequencies, and handed per cohort to a GenotypeCaller whose results go to that
 * cohort's writers. Counters filled during the run feed the log summary. The BEAGLE argument list
 * is either executed after closeAll or printed as a suggestion. openOutputs must run first,
 * because it sets every field the later steps read.
 */
package calling;

import beagle.CommandRunner;
import util.IoUtil;
import util.LineIterator;
import util.NameSet;
import util.TabSplitter;
import util.TextFiles;
import genotype.GenotypeProbs;
import genotype.HardyWeinberg;
import genotype.ProbabilityWriter;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallMain {

    private static final String lineSeparator = CallOptions.LINE_SEPARATOR;

    private static final String banner
            = "BeagleCall version 1.0.1 (15 Nov 2010)" + lineSeparator
            + "Enter \"java -jar beaglecall.jar\" for summary of command line arguments.";

    /**
     * Formats the HWE p-values written to the .hwe file.
     */
    private static final DecimalFormat scientificFormat
            = new DecimalFormat("0.00E0");
    /**
     * Formats the per-cohort and overall missing rates written to the .miss file.
     */
    private static final DecimalFormat fourDigitFormat
            = new DecimalFormat("0.0000");
    /**
     * Formats values for both ProbabilityWriter arrays, with up to five fraction digits and
     * trailing zeros dropped.
     */
    private static final DecimalFormat shortFormat
            = new DecimalFormat("0.#####");

    private CallOptions options;
    private MarkerStream markerStream;
    private PrintWriter logWriter;
    private PrintWriter hweWriter;
    private PrintWriter missingWriter;
    private PrintWriter exclusionWriter;
    private PrintWriter markerWriter;
    /**
     * These per-cohort arrays are indexed by the cohort index c of each marker, and slot c is
     * named after signals file c.
     */
    private PrintWriter[] modelWriters;
    private ProbabilityWriter[] gprobWriters;
    private ProbabilityWriter[] likeWriters;
    private PrintWriter[] tmpGprobWriters;
    private PrintWriter[] likeGzWriters;

    /**
     * Marker count of the first signals file, shown only in the log summary.
     */
    private int signalMarkerCount = 0;
    /**
     * Non-blank data lines of the first gprobs file, counted by writeExcludedMarkers.
     */
    private int gprobMarkerCount = 0;
    /**
     * Markers of the first gprobs file whose id appears in the exclude-markers list.
     */
    private int specifiedExclusions = 0;
    private int hweFailCount = 0;
    private int missingFailCount = 0;
    /**
     * Markers failing either QC filter. A marker failing both counts once here but once in each of
     * the two counters above.
     */
    private int qcExclusionCount = 0;
    private int markersProcessed = 0;
    /**
     * Row number for the markers file, pre-incremented so numbering starts at 1 and covers only
     * markers that pass QC.
     */
    private int markerIndex = 0;



    public static void main(String[] args) {
        // Sets the JVM default locale before any other work in the run.
        Locale.setDefault(Locale.US);
        new CallMain(args);
    }

    private CallMain(String[] args) {

        String elapsedTime;
        long startTime;
        StringBuilder sb;
        String[] rerunArgs;

        startTime = System.currentTimeMillis();
        System.out.println(banner);

        // With no arguments, the usage text is printed and the run exits with status 0 before any
        // file is opened.
        if (args.length == 0) {
            System.out.println(lineSeparator + CallOptions.usage());
            System.exit(0);
        }

        this.openOutputs(args);

        logWriter.println(banner);
        IoUtil.print(logWriter, "Start time: "
                + IoUtil.timeStamp() + lineSeparator);
        IoUtil.print(logWriter, CallMain.formatCommandLine(
                "Command line: ", args, "beaglecall.jar", true));

        // Fills every counter that the summary below reads, so it must precede
        // createMarkerSummary.
        this.analyzeMarkers();

        // Create marker summary string
        elapsedTime = IoUtil.elapsedTime(System.currentTimeMillis() - startTime);
        IoUtil.print(logWriter, this.createMarkerSummary());
        IoUtil.print(logWriter, lineSeparator + "Elapsed Time: " + elapsedTime);
        IoUtil.print(logWriter, lineSeparator + "BeagleCall version 1.0.1 (15 Nov 2010)"
                + " finished" + lineSeparator);
        IoUtil.print(logWriter, "==============================================================="
                + lineSeparator);

        // The rerun arguments are built in both branches: they are either executed or shown as the
        // suggested command.
        rerunArgs = this.buildRerunArgs();
        if (options.runBeagle()) {
            IoUtil.print(logWriter, lineSeparator);
            // Closing first flushes the .markers and .like.gz files named in the BEAGLE arguments,
            // so the launched run reads complete files.
            this.closeAll();
            CommandRunner.run(rerunArgs);
        }
        else {
            sb = new StringBuilder();
            sb.append("To finish, you must run BEAGLE.  The suggested command line is:");
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            IoUtil.print(logWriter,
                    formatCommandLine(sb.toString(), rerunArgs, "beagle.jar", false));
            this.closeAll();
        }
    }


    /**
     * Sets the {@code options} field and opens and initializes all printwriters.
     *
     * @param args the command-line arguments.
     */
    private void openOutputs(String[] args) {
        // The local options shadows the field, which is assigned only after all checks pass. No
        // file is opened until then: the out prefix must not be a directory, the signals and
        // gprobs counts must match (file s of each forms a pair), and at least one pair must
        // exist.
        CallOptions options=new CallOptions(args);
        File outFile=new File(options.out());
        if (outFile.isDirectory()) {
            String message="ERROR: \"out\" parameters cannot be a directory: "+options.out();
            throw new IllegalArgumentException(message);
        }
        File[] signalsFile=options.signals();
        File[] gprobsFile=options.gprobs();
        if (signalsFile.length!=gprobsFile.length) {
            String message="unequal number of \"signals\" and \"gprobs\" files: "+signalsFile.length
                    +" != "+gprobsFile.length;
            throw new IllegalArgumentException(message);
        }
        if (signalsFile.length==0)
            throw new IllegalArgumentException("missing \"signals\" files.");
        String baseName=options.out();

        assert gprobsFile.length>0;
        this.options=options;

        // Each signals file gets a model file that starts with the GenotypeCaller header line. For
        // example, out=run and signals file a.signals give run.a.signals.model.
        this.modelWriters=new PrintWriter[signalsFile.length];
        this.gprobWriters=new ProbabilityWriter[signalsFile.length];
        this.likeWriters=new ProbabilityWriter[signalsFile.length];
        String modelLine=GenotypeCaller.header();
        for (int s=0; s<modelWriters.length; ++s) {
            String modelFile=baseName+"."+signalsFile[s].getName()+".model";
            modelWriters[s]=IoUtil.openWriter(modelFile);
            modelWriters[s].println(modelLine);
            gprobWriters[s]=new ProbabilityWriter(shortFormat, false);
            likeWriters[s]=new ProbabilityWriter(shortFormat, false);
        }

        logWriter = IoUtil.openWriter(baseName+".log");
        // The gzip outputs follow the same naming, e.g. run.a.signals.like.gz and
        // run.a.signals.tmpgp.gz.
        tmpGprobWriters= CallMain.openGzWriters(baseName, signalsFile, ".tmpgp.gz");
        likeGzWriters=CallMain.openGzWriters(baseName, signalsFile, ".like.gz");
        hweWriter = IoUtil.openWriter(baseName+".hwe");
        missingWriter = IoUtil.openWriter(baseName+".miss");
        markerWriter = IoUtil.openWriter(baseName+".markers");

        // Read in name filter files
        NameSet excludedColumns=loadNameFilter(this.options.excludeColumns());
        NameSet excludedMarkers=loadNameFilter(this.options.excludeMarkers());

        // This file receives the specified exclusions now and the QC failures later from
        // analyzeMarkers.
        exclusionWriter = IoUtil.openWriter(baseName+".markers.excl");

        signalMarkerCount = IoUtil.countLines(signalsFile[0])-1; // subtract 1 for header
        // Only the first gprobs file is scanned here. The scan sets gprobMarkerCount and
        // specifiedExclusions for the summary.
        writeExcludedMarkers(gprobsFile[0], excludedMarkers, exclusionWriter);
        this.markerStream=new MarkerStream(signalsFile, gprobsFile, excludedColumns, excludedMarkers, false);
    }


    /**
     * Returns command line containing the specified arguments.  The returned
     * command line begins with a line separator followed by the prefix.
     *
     * @param prefix a prefix to add to the command line, e.g., "To finish ...:"
     * @param args the program arguments.
     * @param jar the name of the jar file to prepend to the command line arguments
     * @param printMemory whether the memory should be printed
     *
     * @return command line containing the specified arguments.
     */
    private static String formatCommandLine(String prefix, String[] args,
            String jar, boolean printMemory) {
        StringBuilder sb = new StringBuilder(args.length*20);

        // When maxMemory reports no limit (Long.MAX_VALUE) or printMemory is false, a <Mb>
        // placeholder is shown. Otherwise the byte count is shown in mebibytes, e.g. 2147483648
        // becomes 2048m.
        long memory = Runtime.getRuntime().maxMemory();

        sb.append(lineSeparator);
        sb.append(prefix);
        sb.append("java -Xmx");
        if ( memory != Long.MAX_VALUE && printMemory ) {
            sb.append((memory/(1024*1024))+"m");
        } else {
            sb.append("<Mb>m");
        }
        sb.append(" -jar ");
        sb.append(jar);
        sb.append(" \\");
        sb.append(lineSeparator);

        // Each argument goes on its own indented line, and every line but the last ends with a
        // backslash continuation.
        for (int i=0; i<args.length; ++i) {
            sb.append("  ");
            sb.append(args[i]);
            if (i<args.length-1) {
                sb.append(" \\");
            }
            sb.append(lineSeparator);
        }

        return sb.toString();
    }


    /**
     * Wraps the set of lines read from the file as a NameSet used for membership tests.
     */
    private static NameSet loadNameFilter(File file){
        return new NameSet(IoUtil.readLineSet(file));
    }


    /**
     * Blank lines are skipped, and the first non-blank line is taken as the header. Every later
     * line adds to gprobMarkerCount, and its id is written to the exclusion file when the filter
     * contains it.
     */
    private void writeExcludedMarkers(File file, NameSet nameFilter,
            PrintWriter markers){

        LineIterator<String> lines;
        String line;
        String[] field;
        boolean firstLine=true;

        lines=TextFiles.open(file);
        while (lines.hasNext()) {
            line=lines.next().trim();
            if (line.length()>0) {
                if (firstLine) {
                    firstLine=false;
                }
                else {
                    this.gprobMarkerCount++;
                    // A limit of 2 splits off only the marker id in field 0 and leaves the rest of
                    // the line unsplit.
                    field=TabSplitter.splitLimit(line, 2);
                    if (nameFilter.contains(field[0])) {
                        this.specifiedExclusions++;
                        markers.println(field[0]);
                    }
                }
            }
        }
        lines.close();
    }


    /**
     * Both QC checks run on every marker, and each writes its own line to .hwe or .miss. A failure
     * is counted per filter and again once in qcExclusionCount.
     */
    private void analyzeMarkers(){

        CohortData markerInfo;
        double[] freqs;

        while (markerStream.hasNext()) {
            markerInfo=markerStream.next();
            // Both filters are called before their results are combined, so each writes its output
            // line and counter even if the other fails. A short-circuit || over the calls would
            // skip the missing check after an HWE failure.
            boolean hweFailed = filterByHwe(markerInfo);
            boolean missingFailed=checkMissingFilter(markerInfo);
            boolean qcExcluded=hweFailed || missingFailed;
            if (hweFailed)
                hweFailCount++;
            if (missingFailed)
                missingFailCount++;
            if (qcExcluded) {
                qcExclusionCount++;
                exclusionWriter.println(markerInfo.getMarkerId());
            }

            if (! qcExcluded) {
                this.writeMarkerRow(markerInfo);
                // Frequencies are pooled across all cohorts, and the same array is shared by every
                // cohort's GenotypeCaller.
                freqs=computeFrequencies(markerInfo);
                for (int c=0; c<markerInfo.getCohortCount(); ++c) {
                    GenotypeCaller caller=new GenotypeCaller(markerInfo.getSignals(c),
                    markerInfo.getGprobs(c), options, freqs);
                    // Writer index c ties each cohort's model, weighted probabilities and genotype
                    // probabilities to the outputs named after signals file c.
                    modelWriters[c].println(caller.formatLine());
                    gprobWriters[c].write(caller.getWeightedGenotypeProbs(),
                            tmpGprobWriters[c]);
                    likeWriters[c].write(caller.getGenotypeProbs(),
                            likeGzWriters[c]);
                }
            }
            // Progress goes to standard output: a start message at the first marker, a dot every
            // 500 markers, and a new "Finished marker" line every 10000 in place of the dot.
            markersProcessed++;
            if (markersProcessed==1) {
                System.out.print(lineSeparator+"Beginning analysis   ");
            }
            else if (markersProcessed%500==0) {
                if (markersProcessed%10000==0) {
                    System.out.print(lineSeparator+"Finished marker "+markersProcessed);
                }
                else {
                    System.out.print(" .");
                }
            }
        }
    }

    /**
     * Writes the id, a 1-based index and each allele, tab-separated, only for markers that passed
     * QC.
     */
    private void writeMarkerRow(CohortData data) {
        this.markerWriter.print(data.getMarkerId());
        this.markerWriter.print("\t");
        this.markerWriter.print(++this.markerIndex);
        for (int i=0, n=data.getAlleleCount(); i<n; ++i) {
            this.markerWriter.print("\t");
            this.markerWriter.print(data.getAllele(i));
        }
        this.markerWriter.println();
    }


    /**
     * Writes the per-cohort and overall missing rates of the specified marker
     * and returns {@code true} if the marker exceeds either the per-cohort
     * or the overall missing-rate threshold.
     *
     * @param markerData associated data for a single marker
     * @return {@code true} if the specified marker exceeds either the
     * per-cohort or the overall missing-rate threshold
     */
    private boolean checkMissingFilter(CohortData markerData){
        // The .miss line holds the marker id, one rate per cohort in cohort order, and the pooled
        // rate.
        double cutPoint=0;
        double maxMiss=0;
        double markerMiss=0;
        boolean failMiss=false;
        GenotypeProbs gprobs;
        int genotypes;
        String markerId;

        cutPoint=options.missingCutoff();
        maxMiss=options.maxCohortMissing();
        markerMiss=options.maxMarkerMissing();
        markerId=markerData.getMarkerId();

        genotypes=markerData.getGenotypeCount();
        missingWriter.print(markerId);
        int totalMissing=0;
        int totalSamples=0;

        for (int c=0; c<markerData.getCohortCount(); ++c) {
            gprobs=markerData.getGprobs(c);
            int missingCount=0;
            int probCount=gprobs.getSampleCount()*gprobs.getGenotypeCount();
            // Probabilities are laid out sample by sample with genotypes consecutive, so base
            // steps by the genotype count. A sample is missing when none of its values reaches
            // missingCutoff; with a cutoff of 0.9, the values 0.5, 0.3 and 0.2 make it missing.
            for (int base=0; base<probCount; base+=genotypes) {
                boolean missing=true;
                for (int geno=0; geno<genotypes; ++geno) {
                    if (gprobs.getProbability(base+geno)>=cutPoint)
                        missing=false;
                }
                if (missing)
                    missingCount++;
            }
            // Rates are compared with a strict >, so a rate equal to the threshold passes. A
            // cohort with zero samples gives 0/0 = NaN, which never exceeds it.
            double cMissRate=missingCount/(double)gprobs.getSampleCount();
            totalMissing+=missingCount;
            totalSamples+=gprobs.getSampleCount();
            missingWriter.print("\t");
            missingWriter.print(fourDigitFormat.format(cMissRate));
            if (cMissRate>maxMiss)
                failMiss=true;
        }
        // The overall rate pools the counts rather than averaging the cohort rates: 2 of 10 and 0
        // of 30 give 0.05, not 0.1.
        double overallRate=totalMissing/(double)totalSamples;
        if (overallRate>markerMiss)
            failMiss=true;
        missingWriter.print("\t");
        missingWriter.println(fourDigitFormat.format(overallRate));

        return failMiss;
    }


    /**
     * Writes the id, one HWE p-value per cohort and a pooled p-value to .hwe. It returns true if
     * any p-value is below its cutoff. Markers without exactly three genotypes get only the id and
     * always pass.
     */
    private boolean filterByHwe(CohortData markerData){
        double hweCut;
        double hweMarker;
        boolean failHwe=false;
        String markerId;
        int[] byCohort;
        double pValue, overallP;
        GenotypeProbs gprobs;
        int[] overallCount;

        hweCut=options.minCohortHwe();
        hweMarker=options.minMarkerHwe();
        markerId=markerData.getMarkerId();
        hweWriter.print(markerId);

        // must be biallelic
        if (markerData.getGenotypeCount()==3) {
            overallCount=new int[markerData.getGenotypeCount()];
            for (int c=0; c<markerData.getCohortCount(); ++c) {
                // get the genotype counts for this cohort
                    // read genotype probs and assign max probs values to genotype
                gprobs=markerData.getGprobs(c);
                double maxProb;
                int maxGeno=0;
                int genotypes=gprobs.getGenotypeCount();
                int probCount=gprobs.getSampleCount()*gprobs.getGenotypeCount();
                byCohort=new int[genotypes];
                for (int base=0; base<probCount; base+=genotypes) {
                    maxGeno=0;
                    // find the most likely genotype
                    for (int geno=1; geno<genotypes; ++geno) {
                        // A strict > keeps the lowest index on ties, so maxGeno is the first
                        // genotype holding the highest probability.
                        if (gprobs.getProbability(base+geno)>gprobs.getProbability(base+maxGeno))
                            maxGeno=geno;
                    }
                    maxProb=gprobs.getProbability(base+maxGeno);
                    // A sample whose highest probability is negative adds to no count. A maximum
                    // above 0.5 is counted directly; otherwise it counts only if no other genotype
                    // equals it. For example, 0.4, 0.4, 0.2 is a tie and is skipped, while 0.45,
                    // 0.35, 0.2 counts as genotype 0.
                    if (maxProb>=0) {
                        if (maxProb>0.5) {
                            byCohort[maxGeno]++;
                        }
                        else {
                            // check for a tie
                            int tieCount=0;
                            for (int geno=0; geno<genotypes; ++geno) {
                                if (gprobs.getProbability(base+geno)==maxProb) {
                                    tieCount++;
                                }
                            }
                            // if there was no tie, use this genotype
                            if (tieCount==1) {
                                byCohort[maxGeno]++;
                            }
                        }
                    }
                }
                assert byCohort.length==overallCount.length;

                // increment the overall counts array
                for (int i=0; i<overallCount.length; ++i) {
                    // The pooled counts sum each cohort's hard calls, so the overall test uses
                    // every counted sample from all cohorts.
                    overallCount[i]+=byCohort[i];
                }

                // Counts 0, 1 and 2 are passed in that order, and a p-value below minCohortHwe
                // fails the marker even if the pooled test passes.
                pValue=HardyWeinberg.pValue(byCohort[0], byCohort[1], byCohort[2]);
                hweWriter.print("\t");
                hweWriter.print(scientificFormat.format(pValue));
                if (pValue<hweCut)
                    failHwe=true;
           }
            overallP=HardyWeinberg.pValue(overallCount[0], overallCount[1],
                    overallCount[2]);
            hweWriter.print("\t");
            hweWriter.println(scientificFormat.format(overallP));
            if (overallP<hweMarker) {
                failHwe=true;
            }
        }
        else {
            hweWriter.println();
        }
        return failHwe;
    }

    /**
     * Returns genotype frequencies obtained by summing the genotype
     * probabilities of all cohorts, replacing zero sums with 1e-6, and
     * normalizing so that the frequencies sum to 1.0.
     */
    private static double[] computeFrequencies(CohortData markerData) {
        double[] result;
        double sum;
        GenotypeProbs probData;
        int base;
        int genotypes=markerData.getGenotypeCount();

        result=new double[genotypes];
        sum=0.0;

        for (int c=0; c<markerData.getCohortCount(); ++c) {
            probData=markerData.getGprobs(c);
            int probCount=probData.getSampleCount()*probData.getGenotypeCount();
            for (base=0; base<probCount; base+=genotypes) {
                for (int geno=0; geno<genotypes; ++geno) {
                    result[geno]+=probData.getProbability(base+geno);
                }
            }
        }
        // For example, sums of 0, 30 and 70 become 1e-6, 30 and 70, which are divided by
        // 100.000001 to give about 1e-8, 0.3 and 0.7. If every sum is zero, each becomes 1e-6 and
        // the result is equal frequencies, so sum is never zero.
        for (int i=0; i<result.length; ++i) {
            if (result[i]==0) {
                result[i]=1e-6;
            }
            sum+=result[i];
        }

        for (int i=0; i<result.length; ++i) {
            result[i]/=sum;
        }
        return result;
    }


    /**
     * Opens one gzip writer per input file, in input order, named prefix + "." + input file name +
     * suffix.
     */
    private static PrintWriter[] openGzWriters(String baseName, File[] inFiles, String suffix){
        PrintWriter[] result;
        String outFileString;
        File outFile;

        result=new PrintWriter[inFiles.length];
        for (int i=0; i<inFiles.length; ++i) {
            outFileString=baseName+"."+inFiles[i].getName()+suffix;
            outFile=new File(outFileString);
            result[i]=IoUtil.openGzWriter(outFile, 2097152); //2MB
        }
        return result;
    }

    private String createMarkerSummary(){

        final int bufSize=500;
        StringBuilder buf;
        int markerAnalyzed;

        buf=new StringBuilder(bufSize);
        buf.append(lineSeparator);
        buf.append("Marker summary");
        buf.append(lineSeparator);
        buf.append("------------------------------------------");
        buf.append(lineSeparator);
        buf.append(lineSeparator);
        buf.append("Markers in first .signals file:  ");
        buf.append(signalMarkerCount);
        buf.append(lineSeparator);
        buf.append("Markers in first .gprobs file:   ");
        buf.append(gprobMarkerCount);
        buf.append(lineSeparator);
        buf.append(lineSeparator);
        buf.append("Specified exclusions:            ");
        buf.append(specifiedExclusions);
        buf.append(lineSeparator);
        buf.append("QC filter exclusions:            ");
        buf.append(qcExclusionCount);
        buf.append(lineSeparator);
        // The analyzed count is derived rather than counted: gprobs markers minus specified
        // exclusions minus QC exclusions.
        markerAnalyzed=gprobMarkerCount-specifiedExclusions-qcExclusionCount;
        buf.append("Analyzed markers:                ");
        buf.append(markerAnalyzed);
        buf.append(lineSeparator+lineSeparator);
        buf.append("QC Filter Summary");
        buf.append(lineSeparator);
        buf.append("------------------------------------------");
        buf.append(lineSeparator+lineSeparator);
        buf.append("Markers failing HWE filter:      ");
        buf.append(hweFailCount);
        buf.append(lineSeparator);
        buf.append("Markers failing missing filter:  ");
        buf.append(missingFailCount);
        buf.append(lineSeparator);
        buf.append("Markers failing both QC filters: ");
        // Inclusion-exclusion gives the markers failing both filters. For example, 10 HWE
        // failures, 8 missing failures and 15 QC exclusions mean 3 failed both.
        buf.append(hweFailCount+missingFailCount-qcExclusionCount);
        buf.append(lineSeparator);

        return buf.toString();
    }

    /**
     * Closes the marker stream and each PrintWriter field, including every writer in the three
     * per-cohort PrintWriter arrays.
     */
    private void closeAll(){
        markerStream.close();

        logWriter.close();
        hweWriter.close();
        missingWriter.close();
        exclusionWriter.close();
        markerWriter.close();
        for (PrintWriter pw: modelWriters) {
            pw.close();
        }
        for (PrintWriter pw: tmpGprobWriters) {
            pw.close();
        }
        for (PrintWriter pw: likeGzWriters) {
            pw.close();
        }
    }


    /**
     * Builds the BEAGLE arguments from this run's outputs. They are the markers file, one like=
     * entry per signals file in input order, excludecolumns when set, fixed verbose, lowmem and
     * omitprefix flags, and the same out prefix.
     */
    private String[] buildRerunArgs() {
        List<String> builder;

        builder=new ArrayList<String>(20);

        String baseName=options.out();
        File[] signalsFile=options.signals();

        builder.add("markers="+baseName+".markers");
        for (File file: signalsFile) {
            builder.add("like="+baseName+"."+file.getName()+".like.gz");
        }
        if (options.excludeColumns()!=null)
            builder.add("excludecolumns="+options.excludeColumns());

        builder.add("verbose=true");
        builder.add("lowmem=true");
        builder.add("out="+options.out());
        builder.add("omitprefix=true");
        return builder.toArray(new String[0]);
    }
}
