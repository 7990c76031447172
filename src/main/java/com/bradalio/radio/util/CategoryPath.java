/*
 * Builds and parses string keys made of category segments joined by '/', optionally followed by
 * '|' and a payload. buildKey produces such keys. getPayload, splitCategories and isCategoryOnly
 * each split at the first '|' to separate the payload from the category path.
 */
package com.bradalio.radio.util;

/**
 * Key format: "Category1/Category2|Payload"
 * "|Payload" appear with delimiter
 * first "Category" define the main category
 * next categories is subcategories
 */
public class CategoryPath {

    /**
     * Returns the second segment only when the path has exactly two. "Rock/Indie|x" gives "Indie",
     * while "Rock" or "A/B/C" gives null.
     */
    public static String getSubcategory(String categoryWithPayload) {
        String[] categories = splitCategories(categoryWithPayload);
        if (categories.length == 2) {
            return categories[1];
        }
        return null;
    }

    /**
     * Segments are checked before joining, but the payload is not, so it may itself contain '|' or
     * '/'. A null segment passes the check and is appended as the text "null". buildKey("p", "A",
     * "B") gives "A/B|p", and a null payload adds no '|'.
     */
    public static String buildKey(String payload, String... categories) {
        StringBuilder builder = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; ++i) {
                if (!isValidSegment(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: "+categories[i]);
                }
                builder.append(categories[i]);
                if (i < categories.length - 1) {
                    builder.append(DELIMITER_CAGETORY);
                }
            }
        }

        if (payload != null) {
            builder.append(DELIMITER_PAYLOAD);
            builder.append(payload);
        }
        return builder.toString();
    }

    public static String getPayload(String category) {
        int index = category.indexOf(DELIMITER_PAYLOAD);
        if (index >= 0) {
            // Takes everything after the first '|', so any later '|' stays inside the payload.
            return category.substring(index+1);
        }

        return null;
    }

    public static String[] splitCategories(String category) {
        int indexPayload = category.indexOf(DELIMITER_PAYLOAD);
        if (indexPayload >= 0) {
            category = category.substring(0, indexPayload);
        }
        // The delimiter is used as a regex, which is harmless for '/'. String.split drops trailing
        // empty strings, so "A/|p" yields ["A"].
        String[] categories = category.split(
                String.valueOf(DELIMITER_CAGETORY)
        );
        return categories;
    }

    public static boolean isCategoryOnly(String category) {
        return (category.indexOf(DELIMITER_PAYLOAD) < 0);
    }

    private static boolean isValidSegment(String segment) {
        // && binds tighter than ||, so this reads as: null, or containing neither delimiter.
        return (
                segment == null
                || segment.indexOf(DELIMITER_CAGETORY)<0
                && segment.indexOf(DELIMITER_PAYLOAD) < 0
        );
    }

    private static final char DELIMITER_PAYLOAD = '|';
    private static final char DELIMITER_CAGETORY = '/';

}
