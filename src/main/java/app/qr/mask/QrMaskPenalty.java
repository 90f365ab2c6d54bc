/*
 * Scores a QR code matrix against mask-selection penalty rules and evaluates each mask pattern per
 * cell. computePenalty adds the run penalty over rows and columns. penaltyBlocks,
 * penaltyFinderPatterns and penaltyBalance each score one further rule. Cells are read from the
 * ByteMatrix array as [y][x], with 1 counting as dark; isWhiteHorizontal and isWhiteVertical back
 * the finder check.
 */
package app.qr.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class QrMaskPenalty {

    // Penalty for 5 in a row.
    private static int penaltyRuns(ByteMatrix matrix, boolean isHorizontal) {
        int penalty = 0;

        // With isHorizontal the outer loop walks rows and the inner one columns; otherwise the
        // limits and indices swap, so the same code scans columns.
        int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();

        byte[][] array = matrix.getArray();

        for (int i = 0; i < iLimit; i++) {
            int numSameBitCells = 0;
            // Starting at -1 makes the first 0 or 1 cell on each line open a new run.
            byte prevBit = -1;
            for (int j = 0; j < jLimit; j++) {
                byte bit = isHorizontal ? array[i][j] : array[j][i];
                if (bit == prevBit) {
                    numSameBitCells++;
                } else {
                    if (numSameBitCells >= 5) {
                        // A run of five scores 3 and each extra cell adds one, so a run of 7
                        // scores 3 + 2 = 5; runs of four or fewer score nothing.
                        penalty += 3 + (numSameBitCells - 5);
                    }
                    prevBit = bit;
                    numSameBitCells = 1; // include the cell itself
                }
            }
            // The last run on a line ends at the edge with no change of colour, so it is scored
            // here.
            if (numSameBitCells >= 5) {
                penalty += 3 + (numSameBitCells - 5);
            }
        }

        return penalty;
    }

    static int computePenalty(ByteMatrix matrix) {
        return penaltyRuns(matrix, true) + penaltyRuns(matrix, false);
    }

    // Penalize 2x2 blocks of the same color
    static int penaltyBlocks (ByteMatrix matrix) {
        int penalty = 0;
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Each 2x2 window is checked from its top-left cell, so overlapping blocks all count: a
        // uniform 3x3 area holds four windows and scores 12.
        for (int i = 0; i < height - 1; i++) {
            for (int j = 0; j < width - 1; j++) {
                byte value = array[i][j];
                if (value == array[i][j + 1] && value == array[i + 1][j] && value == array[i + 1][j + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    // Penalize finder patterns
    static int penaltyFinderPatterns (ByteMatrix matrix) {
        int numPatterns = 0;
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Looks for the pattern 1011101 starting at x; it counts only when the four cells
                // before it or the four after it hold no dark cell, and cells outside the matrix
                // count as light. Each hit adds 40.
                if (x + 6 < width
                        && array[y][x] == 1
                        && array[y][x + 1] == 0
                        && array[y][x + 2] == 1
                        && array[y][x + 3] == 1
                        && array[y][x + 4] == 1
                        && array[y][x + 5] == 0
                        && array[y][x + 6] == 1) {
                    if (isWhiteHorizontal(array[y], x-4, x)
                            || isWhiteHorizontal(array[y], x+7, x+11)) {
                        numPatterns++;
                    }
                }

                // The same check runs down the column from (x, y).
                if (y + 6 < height
                        && array[y][x] == 1
                        && array[y + 1][x] == 0
                        && array[y + 2][x] == 1
                        && array[y + 3][x] == 1
                        && array[y + 4][x] == 1
                        && array[y + 5][x] == 0
                        && array[y + 6][x] == 1) {
                    if (isWhiteVertical(array, x, y-4, y)
                            || isWhiteVertical(array, x, y+7, y+11)) {
                        numPatterns++;
                    }
                }
            }
        }
        
        return numPatterns * 40;
    }

    // Penalize an uneven share of dark cells
    static int penaltyBalance (ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int counter = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (array[i][j] == 1) {
                    counter++;
                }
            }
        }

        int total = matrix.getHeight() * matrix.getWidth();
        // Measures how far the dark share is from half, in tenths: a 21x21 matrix has 441 cells,
        // and with 300 dark, |600 - 441| = 159, 159 * 10 / 441 = 3 in integer division, giving 30.
        // Exactly half dark scores 0.
        return (Math.abs(counter * 2 - total) * 10 / total) * 10;
    }

    // Return the mask bit for "maskPattern" at "x" and "y".
    static boolean getMaskBit (final int maskPattern, final int x, final int y) {
        int temp;
        // Patterns 0 to 7 each give a formula in column x and row y, and the bit is true where it
        // yields 0, e.g. pattern 2 at x = 3 gives 3 % 3 = 0. Any other pattern number throws
        // IllegalArgumentException.
        switch (maskPattern) {
            case 0: temp = (y + x) & 1;      break;
            case 1: temp = y & 1;          break;
            case 2: temp = x % 3;          break;
            case 3: temp = (y + x) % 3;      break;
            case 4: temp = ((y / 2) + (x / 3)) & 1; break;
            case 5: temp = ((y * x) & 1) + ((y * x) % 3); break;
            case 6: temp = (((y * x) & 1) + ((y * x) % 3)) & 1; break;
            case 7: temp = (((y * x) % 3) + ((y + x) & 1)) & 1; break;
            default: throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return temp == 0;
    }

    private static boolean isWhiteHorizontal (final byte[] rowArray, int from, int to) {
        for (; from < to; from++) {
            // Indices outside the row are skipped, so they count as light.
            if (from >= 0 && from < rowArray.length && rowArray[from] == 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWhiteVertical (byte[][] array, int column, int from, int to) {
        for (; from < to; from++) {
            if (from >= 0 && from < array.length && array[from][column] == 1) {
                return false;
            }
        }
        return true;
    }
}
