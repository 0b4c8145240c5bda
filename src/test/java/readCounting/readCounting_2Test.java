/*
 * Builds small indexed BAM files and a three-transcript annotation, runs readCounting_2 over them
 * under each library type, and compares the per-transcript counts with counts worked out by hand.
 * A second test checks that an unrecognised library type is rejected in the constructor. write_bam
 * is public and static because SelsalorTest reuses it to make its own BAM inputs.
 */
package readCounting;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class readCounting_2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a coordinate-sorted BAM and its index; each read is "start cigar flags" on chr1. */
    public static File write_bam(File bam, String... reads) {
        // One 100000-base chr1 and a coordinate sort order are declared because htsjdk writes a
        // BAM index only for coordinate-sorted output, and queryOverlapping needs that index.
        SAMFileHeader header = new SAMFileHeader();
        header.addSequence(new SAMSequenceRecord("chr1", 100000));
        header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
        // Passing false for presorted makes the writer sort the records itself, so callers may
        // list reads in any order, as the test below does.
        try (SAMFileWriter writer = new SAMFileWriterFactory().setCreateIndex(true).makeBAMWriter(header, false, bam)) {
            for (int i = 0; i < reads.length; i++) {
                String[] strarray = reads[i].split(" ");
                SAMRecord read = new SAMRecord(header);
                read.setReadName("read" + i);
                read.setReferenceName("chr1");
                // The start is 1-based, so "1091 10M" covers bases 1091 to 1100.
                read.setAlignmentStart(Integer.parseInt(strarray[0]));
                read.setCigarString(strarray[1]);
                // SAM flag bits used by the tests: 16 is reverse strand, 4 unmapped, 256
                // secondary, and 129 is paired (1) plus second mate (128).
                read.setFlags(Integer.parseInt(strarray[2]));
                read.setMappingQuality(60);
                writer.addAlignment(read);
            }
        }
        return bam;
    }

    // plus: exons [1000,1100) and [2000,2100); minus: exon [5000,5100); empty: no read
    static final String ANNOTATION = "PLUS\tNM_1\tchr1\t+\t1000\t2100\t1000\t2100\t2\t1000,2000,\t1100,2100,\n"
            + "MINUS\tNM_2\tchr1\t-\t5000\t5100\t5000\t5100\t1\t5000,\t5100,\n"
            + "EMPTY\tNM_3\tchr1\t+\t8000\t8100\t8000\t8100\t1\t8000,\t8100,\n";

    /**
     * A new counter is built for each library type, so counts from one run never carry into the
     * next.
     */
    TreeMap<String,Integer> count(File bam, File annotation, String libraryType) {
        readCounting_2 readCounting1 = new readCounting_2(bam.getPath(), annotation.getPath(), libraryType);
        readCounting1.quick_counting();
        return readCounting1.get_counts();
    }

    @Test
    public void counts_follow_library_type_exons_and_flags() throws Exception {
        File annotation = tmp.newFile("a.tx");
        Files.writeString(annotation.toPath(), ANNOTATION);
        // Exon 1 [1000,1100) covers bases 1001 to 1100 and exon 2 covers 2001 to 2100. The spliced
        // read has aligned blocks at 1101-1110 and 2111-2120, with its 1000N skip covering all of
        // exon 2, so neither block touches an exon.
        File bam = write_bam(tmp.newFile("reads.bam"),
                "1091 10M 0",            // forward, last base of exon 1
                "2011 10M 16",           // reverse, exon 2
                "2051 10M 16",           // reverse, exon 2
                "1101 10M 0",            // forward, intron only (exon ends are exclusive)
                "1991 10M 0",            // forward, intron only (exon starts are 0-based)
                "1101 10M1000N10M 0",    // spans exon 2 but no aligned block on an exon
                "1011 10M 129",          // second mate of a pair
                "1021 10M 4",            // unmapped
                "1031 10M 256",          // secondary
                "5011 10M 0",            // forward on the minus transcript
                "5021 10M 16",
                "5031 10M 16");
        // Unstranded counting keeps every counted read: PLUS gets 1091, 2011 and 2051, and MINUS
        // gets 5011, 5021 and 5031.
        TreeMap<String,Integer> counts = count(bam, annotation, "fr-unstranded");
        // Keys are "gene\ttranscript" in TreeMap order, so EMPTY comes first. It still appears
        // with 0, because an entry is written for every annotation line.
        assertEquals("{EMPTY\tNM_3=0, MINUS\tNM_2=3, PLUS\tNM_1=3}", counts.toString());
        counts = count(bam, annotation, "fr-firststrand");
        // First-strand counting keeps reads opposite to the transcript: PLUS keeps its 2 reverse
        // reads, and MINUS keeps only the forward read 5011. Second-strand counting keeps
        // same-strand reads, giving 1 and 2.
        assertEquals("{EMPTY\tNM_3=0, MINUS\tNM_2=1, PLUS\tNM_1=2}", counts.toString());
        counts = count(bam, annotation, "fr-secondstrand");
        assertEquals("{EMPTY\tNM_3=0, MINUS\tNM_2=2, PLUS\tNM_1=1}", counts.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknown_library_type_is_refused() {
        // Only the three exact strings are accepted, so this near miss throws.
        new readCounting_2("x.bam", "x.tx", "ff-firststrand");
    }
}
