package com.bradalio.radio.library;

import android.content.Context;
import android.os.Build;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Управляет фильтрацией потоков по битрейту.
 *  - Диапазоны загружаются в {@link #loadRanges()} и описываются {@link BitrateRange}.
 *  - {@link #matchesBitrates(String)} проверяет, попадает ли хоть один битрейт из строки,
 *    разделённой §, во включённые диапазоны;
 *    {@link #indexOfBestBitrate(String[])} выбирает лучший (наибольший) из разрешённых.
 */
public class BitrateFilter implements FileStorage.StorageMarker {
    /**
    *  Диапазон битрейтов.
    */
    public static class BitrateRange implements Serializable {
        /**
         * Instances are written to the "LISTBITRATES" file by saveToPrefs, so changing these
         * fields changes how files saved earlier are read back.
         */
        private String label;
        // границы: включительно по min и исключительно по max
        private int min;
        private int max;
        // включён или нет (допускаются потоки этого диапазона)
        private boolean enabled = true;
        public BitrateRange(String label, int min, int max) {
            this.label = label;
            this.min = min;
            this.max = max;
        }

        public String getLabel() {
            return label;
        }
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * setRanges keeps this list sorted by min in ascending order.
     */
    private List<BitrateRange> bitrates = new ArrayList<>(3);
    // битрейт и признак того, что он попал во включённый диапазон
    private static class BitrateItem {
        int bitrate;
        boolean selected = false;
        BitrateItem(int bitrateBits) { this.bitrate = bitrateBits; }
    }
    /**
     * loadRanges fills this same list. When the file holds a list, setRanges also writes it
     * straight back to storage.
     */
    public BitrateFilter()  {
        this.bitrates = loadRanges();
    }

    /**
     * Integer.valueOf throws NumberFormatException on any part that is not a decimal integer. The
     * caller decides whether that is caught.
     */
    private List<Integer> parseBitrates(String[] parts) {
        List<Integer> result = new ArrayList<>(parts.length);
        for (String part : parts) result.add(Integer.valueOf(part));
        return result;
    }

    private void clearBitrates() { this.bitrates.clear(); }

    private List<BitrateItem> toItems(List<Integer> bits) {
        List<BitrateItem> result = new ArrayList<>(bits.size());
        for (Integer bit : bits) result.add(new BitrateItem(bit));

        return result;
    }

    /**
     * @return true, если все диапазоны включены или все выключены (в том числе если диапазонов нет)
     */
    private boolean areAllRangesAlike() {
        // Both flags start true, so an empty list counts as uniform. For example, ranges [on, off]
        // clear both flags and the method returns false.
        boolean allDisabled = true;
        boolean allEnabled = true;

        for (BitrateRange bitrate : bitrates) {
            allEnabled = allEnabled && bitrate.isEnabled();
            allDisabled = allDisabled && !bitrate.isEnabled();
        }
        return allEnabled || allDisabled;
    }

    private void applyFilter(List<BitrateItem> items) {
        // With no ranges, every item is selected. Called on its own, isBitrateAllowed returns
        // false in that case, so matchesAny and bestIndex are the entry points that allow
        // everything.
        if (bitrates == null || bitrates.size() == 0) {
            // Если список диапазонов пуст - все битрейты разрешены.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                items.forEach(item -> item.selected = true);
            } else {
                for (BitrateItem item : items) item.selected = true;
            }
        } else {
            for (BitrateItem item : items) item.selected = isBitrateAllowed(item.bitrate);
        }
    }

    /**
     * @param bitrates значения битрейтов в исходном порядке
     * @return индекс лучшего битрейта из поданных (0-based) или -1, если ничего не подошло
     */
    public int indexOfBestBitrate(String[] bitrates){
        return bestIndex(parseBitrates(bitrates));
    }

    public List<BitrateRange> loadRanges() {
        // Goes through setRanges, which also rewrites the settings file.
        loadFromPrefs(RadioApplication.getInstance().getApplicationContext());
        return bitrates;
    }

    public void loadFromPrefs(Context context) {
        try {
            clearBitrates();
            // If the file is missing or does not hold a List, the ranges stay empty and
            // applyFilter then allows every bitrate.
            if (FileStorage.settingsFileExists(context, "LISTBITRATES")) {
                Object bitratesObject = FileStorage.readObject(context, "LISTBITRATES");
                if (bitratesObject != null && bitratesObject instanceof List)
                setRanges((List<BitrateRange>) bitratesObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a range of min 64 and max 128, the rate 64 is allowed and 128 is not. Disabled ranges
     * never match.
     */
    public boolean isBitrateAllowed(int rate) {
        for (BitrateRange range : bitrates) {
            // нижняя граница включительно, верхняя - исключительно
            if (range.enabled && rate >= range.getMin() && rate < range.getMax()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param bitrates значения битрейтов, разделённые §
     * @return есть ли среди битрейтов хоть один, попадающий во включённый диапазон
     */
    public boolean matchesBitrates(String bitrates) {
        try {
            // A null string or a non-numeric part is caught below, and the method returns false.
            return matchesAny(parseBitrates(bitrates.split("§")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * @param bitrates значения битрейтов
     * @return есть ли среди битрейтов хоть один, попадающий во включённый диапазон
     */
    public boolean matchesAny(List<Integer> bitrates){
        List<BitrateItem> items = toItems(bitrates);
        applyFilter(items);
        int i = 0;
        while (i < items.size()) {
            if (items.get(i).selected) return true;
            i++;
        }
        return false;
    }

    /**
     * @param bitrates значения битрейтов
     * @return индекс (0-based) лучшего битрейта (самое большое число) из числа разрешённых
     *         или -1, если ничего не подошло
     */
    public int bestIndex(List<Integer> bitrates) {
        List<BitrateItem> items = toItems(bitrates);
        applyFilter(items);

        // Uses strictly greater, so on a tie the earliest index wins. With values [128, 320, 64]
        // and only [0, 256) enabled, 320 is rejected and the result is 0.
        int bestIndex = -1;
        int bestBps = -1;
        for (int i = 0; i < items.size(); i++) {
            BitrateItem item = items.get(i);
            if (item.selected) {
                if (item.bitrate > bestBps) {
                    bestIndex = i;
                    bestBps = item.bitrate;
                }
            }
        }
        return bestIndex;
    }

    public void saveToPrefs(Context context){
        try {
            FileStorage.writeObject(context, "LISTBITRATES", bitrates);
        } catch (Exception e) {
            Logger.logError(Logger.makeTag(BitrateFilter.class), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Находится ли фильтр в статусе, при котором он не ограничивает набор радиостанций:
     *  1: диапазонов нет,
     *  2: или включены все диапазоны / ни одного.
     */
    public boolean allowsAllBitrates() {
        // Returns true whenever every range has the same enabled state, including when there are
        // no ranges.
        return areAllRangesAlike();
    }

    public void setRanges(List<BitrateRange> ranges) {
        // Copied first, because the caller may pass this filter's own list from loadRanges.
        ranges = new ArrayList<>(ranges);
        bitrates.clear();
        for (BitrateRange next : ranges) {
            // Each range is copied, so a later setEnabled on the caller's objects does not change
            // this filter.
            BitrateRange copy = new BitrateRange(next.getLabel(), next.min, next.max);
            copy.setEnabled(next.isEnabled());
            bitrates.add(copy);
        }
        // сортировка по возрастанию нижней границы
        Collections.sort(bitrates, (ar1, ar2) -> ar1.min - ar2.min);

        // Every call saves to storage, including the call made while loading.
        saveToPrefs(RadioApplication.getInstance().getApplicationContext());
    }

}
