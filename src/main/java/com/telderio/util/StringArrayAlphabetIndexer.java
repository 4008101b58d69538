package com.telderio.util;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;

/**
 * One section per character of the alphabet. Binary search requires mArray to be sorted by first
 * letter under this same collator.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {
    protected String[] mArray;
    protected String mAlphabet;
    private String[] mAlphabetArray;
    private int mAlphabetLength;
    private SparseIntArray mAlphaMap;
    private Collator mCollator;

    public StringArrayAlphabetIndexer(String[] array, String alphabet) {
        mArray = array;
        mAlphabet = alphabet;
        mAlphabetLength = alphabet.length();

        mAlphabetArray = new String[mAlphabetLength];
        for (int i = 0; i < mAlphabetLength; i++)
            mAlphabetArray[i] = Character.toString(mAlphabet.charAt(i));

        mAlphaMap = new SparseIntArray(mAlphabetLength);
        mCollator = Collator.getInstance();
        // Primary strength ignores case and accents, so "a", "A" and "á" land in one section.
        mCollator.setStrength(Collator.PRIMARY);
    }

    @Override
    public Object[] getSections() {
        return mAlphabetArray;
    }


    protected int compare(String word, String letter) {
        // An empty word is compared as a single space, since substring(0, 1) would throw on it.
        String firstLetter = word.length() == 0 ? " " : word.substring(0, 1);
        return mCollator.compare(firstLetter, letter);
    }

    @Override
    public int getPositionForSection(int section) {
        // Get the Map of indices and step
        SparseIntArray alphaMap = mAlphaMap;
        // Check if the String array is initialized
        final String[] array = mArray;
        if (array == null || mAlphabet == null) {
            // Return 0 if the array is not yet initialized
            return 0;
        }

        // Check the edge case when section = 0
        if (section <= 0) {
            return 0;
        }

        // Clamp the section to the last one
        if (section >= mAlphabetLength) {
            // For example, section 30 with a 26-letter alphabet searches for index 25.
            section = mAlphabetLength - 1;
        }

        int count = array.length;
        int start = 0;
        int end;
        // Get the starting letter to search
        char letter = mAlphabet.charAt(section);
        String strLetter = Character.toString(letter);
        // Check Map if we have this letter
        int pos = alphaMap.get(letter, Integer.MIN_VALUE);

        if (Integer.MIN_VALUE != pos) {
            if (pos >= 0) {
                // In-bounds cached pos value. Give it straight back.
                return pos;
            }
            // Negative numbers are cached values that bound the search from above.
            end = -pos;
        } else {
            end = count;
        }

        // Not in the cache, do the searching!

        // Start from the cached position of the previous letter, if any
        if (section > 0) {
            int prevLetterPos = alphaMap.get(mAlphabet.charAt(section - 1), Integer.MIN_VALUE);
            if (prevLetterPos != Integer.MIN_VALUE) {
                start = Math.abs(prevLetterPos);
            }
        }

        // Search in the reduced space in the array
        pos = (end + start) / 2;

        while (pos < end) {
            // Get item to compare for the current position
            String curName = array[pos];
            // Null entries are passed by walking left; at index 0 the search stops with 0.
            if (curName == null) {
                // Step back over empty entries
                if (pos == 0)
                    break;

                pos--;
                continue;
            }

            // Compare current item to the searched letter
            int diff = compare(curName, strLetter);
            if (diff != 0) {
                // It is different
                if (diff < 0) {
                    // The searched letter is the higher one
                    if (pos + 1 >= count) {
                        // Every entry sorts before the letter, so count is returned and cached.
                        pos = count;
                        break;
                    }
                    start = pos + 1;
                } else {
                    // The searched letter is the lower one
                    end = pos;
                }
                // New position to compare against
                pos = (start + end) / 2;
            } else {
                // Found item, is it the first one for the letter?
                if (start != pos) {
                    // A match after start may have equal entries before it, so keep narrowing
                    // toward the first.
                    end = pos;
                    // New position to compare against
                    pos = (start + end) / 2;
                } else {
                    break;
                }
            }
        }

        // Add position to the Map so it can be easily found next time
        alphaMap.put(letter, pos);
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        String name = null;
        try {
            // An out-of-range position or a null entry throws; the catch returns section 0.
            name = mArray[position];
            for (int i = 0; i < mAlphabetLength; i++) {
                String currentMatchLetter = "" + mAlphabet.charAt(i);
                int diff = compare(name, currentMatchLetter);
                if (diff == 0) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
