/*
 * Seeks in a FLAC stream by binary search. The base seeker gets a reader built from streamInfo, a
 * timestamp seeker, a frame size estimate, and max(6, streamInfo.c), which is the same gap
 * searchForTimestamp skips between its two reads. The timestamp seeker scans forward one byte at a
 * time for a two-byte value equal to syncCode whose header passes FlacFrameReader's check, and
 * takes that frame's timestamp. searchForTimestamp reads two such timestamps and reports whether
 * the target sample lies between them, after them or before them.
 */
package flac;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.l_2;
import com.google.android.exoplayer2.util.g;

import flac.FlacFrameReader;

import java.io.IOException;

public final class FlacSeeker extends BinarySearchSeeker {
    public FlacSeeker(g streamInfo, int syncCode, long firstFramePosition, long inputLength) {
        super(createReader(streamInfo), new FlacTimestampSeeker(streamInfo, syncCode), streamInfo.c(), streamInfo.j, firstFramePosition, inputLength, frameSizeEstimate(streamInfo), Math.max(6, streamInfo.c));
    }

    private static l_2 createReader(g streamInfo) {
        return new l_2(streamInfo);
    }

    private static long frameSizeEstimate(g streamInfo) {
        long maxFrameSize;
        long extra;
        if (streamInfo.d > 0) {
            // Long arithmetic keeps the sum from overflowing int. Example: d 2000 and c 8000 give
            // 5000, returned as 5001.
            maxFrameSize = ((long) streamInfo.d + streamInfo.c) / 2;
            extra = 1;
        } else {
            // a is used only when it equals b and is positive, else 4096. Example: a = b = 4608, g
            // 2, h 16 give 4608*2*16/8 = 18432, returned as 18496.
            long blockSize = streamInfo.a == streamInfo.b && streamInfo.a > 0 ? (long) streamInfo.a : 4096;
            maxFrameSize = blockSize * streamInfo.g * streamInfo.h / 8;
            extra = 64;
        }
        return maxFrameSize + extra;
    }

    public static final class FlacTimestampSeeker implements BinarySearchSeeker.TimestampSeeker {
        public final g streamInfo;
        public final int syncCode;
        public final FlacFrameReader.FlacFrameInfo frameInfo;

        public FlacTimestampSeeker(g streamInfo, int syncCode) {
            this.streamInfo = streamInfo;
            this.syncCode = syncCode;
            this.frameInfo = new FlacFrameReader.FlacFrameInfo();
        }

        public final long readTimestamp(ExtractorInput input) throws IOException, InterruptedException {
            while (input.getPeekPosition() < input.getLength() - 6) {
                long peekPosition = input.getPeekPosition();
                byte[] syncBytes = new byte[2];
                boolean found = false;
                input.peekFully(syncBytes, 0, 2);
                // The two peeked bytes are joined big-endian, so bytes 0xFF and 0xF8 form 0xFFF8
                // before the comparison.
                if (((syncBytes[0] & 0xff) << 8 | syncBytes[1] & 0xff) == this.syncCode) {
                    // Peek the rest of the frame header behind the sync code, then rewind
                    com.google.android.exoplayer2.util.l_2 header = new com.google.android.exoplayer2.util.l_2(16);
                    System.arraycopy(syncBytes, 0, header.a, 0, 2);
                    byte[] headerData = header.a;
                    int peeked = 0;
                    int read;
                    // Peeks up to 14 more bytes after the sync code into the 16-byte buffer,
                    // stopping early at end of input; peeked counts how many arrived.
                    for (; peeked < 14; peeked += read) {
                        read = input.peek(headerData, 2 + peeked, 14 - peeked);
                        if (read == -1) {
                            break;
                        }
                    }
                    header.x(peeked);
                    // Peeking moved the peek position forward, so it is reset and then advanced
                    // back to peekPosition relative to the read position. Example: read position
                    // 100 and peekPosition 130 reset to 100, then advance 30.
                    input.resetPeekPosition();
                    input.advancePeekPosition((int) (peekPosition - input.getPosition()));
                    // The value returned at the end is frameInfo.timeUs as left by this check.
                    found = FlacFrameReader.checkAndReadFrameHeader(header, this.streamInfo, this.syncCode, this.frameInfo);
                } else {
                    input.resetPeekPosition();
                    input.advancePeekPosition((int) (peekPosition - input.getPosition()));
                }
                if (found) {
                    break;
                }
                input.advancePeekPosition(1);
            }
            // When no header was found before the last 6 bytes, the peek position moves to the
            // input length and streamInfo.j is returned instead of a frame timestamp.
            if (input.getPeekPosition() >= input.getLength() - 6) {
                input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
                return this.streamInfo.j;
            }
            return this.frameInfo.timeUs;
        }

        @Override
        public final BinarySearchSeeker.d_2 searchForTimestamp(ExtractorInput input, long targetSampleNumber) throws IOException, InterruptedException {
            long pos = input.getPosition();
            long frame1Sample = readTimestamp(input);
            // readTimestamp leaves the peek position where the matching header begins, or at the
            // input length if none was found.
            long frame1EndPosition = input.getPeekPosition();

            // The second scan starts this many bytes past the first header.
            input.advancePeekPosition(Math.max(6, streamInfo.c));

            long frame2SampleEstimate = readTimestamp(input);
            long frame2EndPosition = input.getPeekPosition();
            // Example with frame1Sample 4096 and frame2SampleEstimate 8192: target 5000 returns
            // d_2.a at the first header's position, target 9000 returns -2 with the second sample
            // and position, and target 1000 returns -1 with the first sample and the starting read
            // position.
            if (frame1Sample <= targetSampleNumber && frame2SampleEstimate > targetSampleNumber) {
                return BinarySearchSeeker.d_2.a(frame1EndPosition);
            } else if (frame2SampleEstimate <= targetSampleNumber) {
                return new BinarySearchSeeker.d_2(-2, frame2SampleEstimate, frame2EndPosition);
            } else {
                return new BinarySearchSeeker.d_2(-1, frame1Sample, pos);
            }
        }
    }
}
