package readCounting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import htsjdk.samtools.AlignmentBlock;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMRecordIterator;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

/**
 * Counts the reads of one indexed BAM file per transcript of a .tx annotation (refFlat column
 * order: gene, transcript, chromosome, strand, txStart, txEnd, cdsStart, cdsEnd, exonCount,
 * exonStarts, exonEnds; 0-based starts, exclusive ends).
 */
public class readCounting_2 {

    String bam_file;
    String annotation_file;
    String libraryType;
    TreeMap<String,Integer> counts = new TreeMap<>();

    public readCounting_2(String bam_file, String annotation_file, String libraryType) {
        // Any other type is refused before a field is set, because the strand filter below knows
        // only these three.
        if (!libraryType.equals("fr-unstranded") && !libraryType.equals("fr-firststrand")
                && !libraryType.equals("fr-secondstrand")) {
            throw new IllegalArgumentException("library type " + libraryType
                    + " is not one of fr-unstranded, fr-firststrand, fr-secondstrand");
        }
        this.bam_file = bam_file;
        this.annotation_file = annotation_file;
        this.libraryType = libraryType;
    }

    /**
     * Counts, for each transcript, the mapped primary reads that are not a second mate, have an
     * aligned block on one of its exons and lie on the strand the library type expects.
     */
    public void quick_counting() {
        // queryOverlapping needs the BAM index next to the file. SILENT keeps malformed records
        // from stopping the run.
        try (SamReader reader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(new File(bam_file));
             BufferedReader br = new BufferedReader(new FileReader(annotation_file))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] strarray = line.split("\t");
                // split drops the trailing empty field, so "1000,2000," gives two starts.
                int[] exon_starts = Arrays.stream(strarray[9].split(",")).mapToInt(Integer::parseInt).toArray();
                int[] exon_ends = Arrays.stream(strarray[10].split(",")).mapToInt(Integer::parseInt).toArray();
                boolean transcript_reverse = strarray[3].equals("-");
                int count = 0;
                // The 0-based, end-exclusive span becomes a 1-based inclusive query, so 1000..2100
                // is queried as 1001..2100.
                SAMRecordIterator it = reader.queryOverlapping(strarray[2], Integer.parseInt(strarray[4]) + 1, Integer.parseInt(strarray[5]));
                while (it.hasNext()) {
                    SAMRecord read = it.next();
                    // Second mates are dropped so a pair counts once, and the strand tested is
                    // that of the first mate or of an unpaired read.
                    if (read.getReadUnmappedFlag() || read.isSecondaryOrSupplementary()
                            || (read.getReadPairedFlag() && read.getSecondOfPairFlag())) {
                        continue;
                    }
                    // fr-firststrand keeps reads opposite the transcript, fr-secondstrand keeps
                    // reads on its strand, and fr-unstranded keeps all.
                    boolean same_strand = read.getReadNegativeStrandFlag() == transcript_reverse;
                    if ((libraryType.equals("fr-firststrand") && same_strand)
                            || (libraryType.equals("fr-secondstrand") && !same_strand)) {
                        continue;
                    }
                    if (on_exon(read, exon_starts, exon_ends)) {
                        count++;
                    }
                }
                // htsjdk allows one open iterator per reader, so this one must be closed before
                // the next line's query.
                it.close();
                // A repeated gene and transcript pair overwrites the earlier count. The TreeMap
                // keeps keys sorted.
                counts.put(strarray[0] + "\t" + strarray[1], count);
            }
        } catch (IOException ex) {
            Logger.getLogger(readCounting_2.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * One aligned block on any exon is enough, and a read that bridges an exon only with an N gap
     * is not counted. Exon 1000..1100 covers 1-based 1001..1100, so block 1091..1100 counts and
     * 1101..1110 does not.
     */
    private boolean on_exon(SAMRecord read, int[] exon_starts, int[] exon_ends) {
        for (AlignmentBlock block : read.getAlignmentBlocks()) {
            int block_end = block.getReferenceStart() + block.getLength() - 1;
            for (int e = 0; e < exon_starts.length; e++) {
                // a 0-based exon start s is the 1-based position s + 1; the exclusive end is the last base
                if (block.getReferenceStart() <= exon_ends[e] && block_end > exon_starts[e]) {
                    return true;
                }
            }
        }
        return false;
    }

    public TreeMap<String,Integer> get_counts() {
        return counts;
    }
}
