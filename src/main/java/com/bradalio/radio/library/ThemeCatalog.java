/*
 * Builds the app's theme catalog in five groups from parallel arrays of style resources, display
 * names and icon resources. The constructor runs loadThemes once; for each group it reads a name
 * array from RadioApplication's resources, pairs the i-th style, name and icon into a Theme, and
 * stores the list under its ThemeGroup and in allThemes. getThemes then serves the lists by group.
 * RadioApplication.getInstance() must be non-null when a catalog is constructed, since loading
 * dereferences it.
 */
package com.bradalio.radio.library;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ThemeCatalog {

    /**
     * Every theme in group order: radio, animals, christmas, funny monster, superhero.
     */
    private List<Theme> allThemes = new ArrayList<>();

    /**
     * Each group's list, holding the same Theme objects as allThemes.
     */
    private HashMap<ThemeGroup, List<Theme>> themesByGroup = new HashMap<>();

    /**
     * Parallel by index with radioIcons and the themes_radio names; the length of this array
     * drives the loop.
     */
    private int[] radioThemes = {
            R.style.AppThemeBlack,
            R.style.AppThemeGreen,
            R.style.AppThemeBlue,
            R.style.AppThemeViolet};

    private int[] animalThemes = {
            R.style.AppThemeYinyang,
            R.style.AppThemeLion,
            R.style.AppThemeFrog,
            R.style.AppThemeBeaver,
            R.style.AppThemeWalrus,
            R.style.AppThemeDog,
            R.style.AppThemeChicken,
            R.style.AppThemeMonkey,
            R.style.AppThemeDuck,
            R.style.AppThemePig,
    };

    /**
     * Entry i is the icon for radioThemes[i].
     */
    int[] radioIcons = {
            R.drawable.theme_black,
            R.drawable.theme_green,
            R.drawable.theme_blue,
            R.drawable.theme_violet
    };

    /**
     * Must have at least as many entries as animalThemes; every entry is the same drawable.
     */
    private int[] animalIcons = {
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small
    };

    private int[] christmasThemes = {
            R.style.AppThemeSantaClaus,
            R.style.AppThemeMaiden,
            R.style.AppThemeOwlet,
            R.style.AppThemeDeer,
            R.style.AppThemePenguin,
            R.style.AppThemeSnowman,
            R.style.AppThemeSnowflake,
            R.style.AppThemeFox,
            R.style.AppThemeRaccoon,
    };

    private int[] christmasIcons = {
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small
    };

    private int[] monsterThemes = {
            R.style.AppThemePinkMonster,
            R.style.AppThemeOrangeMonster,
            R.style.AppThemeBlueMonster,
            R.style.AppThemeGreenMonster,
    };

    private int[] monsterIcons = {
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
    };


    private int[] superheroThemes = {
            R.style.AppTheme_12,
            R.style.AppTheme_13,
            R.style.AppTheme_14,
            R.style.AppTheme_15,
            R.style.AppTheme_16,
    };

    private int[] superheroIcons = {
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
            R.drawable.yinyang_small,
    };

    public ThemeCatalog() {
        loadThemes();
    }

    /**
     * Each loop is bounded by its style array, so the names array and the icon array must have at
     * least as many entries or ArrayIndexOutOfBoundsException is thrown, and extra names are
     * ignored. Example: the radio group has 4 styles, so names[0..3] and radioIcons[0..3] are
     * read.
     */
    private void loadThemes() {
        String[] names;
        List<Theme> groupRadio = new ArrayList<>();
        names = RadioApplication.getInstance().getResources()
                .getStringArray(R.array.themes_radio);
        for(int i = 0; i < radioThemes.length; i++ ) {
            groupRadio.add(new Theme(ThemeGroup.RADIO, radioThemes[i], names[i], radioIcons[i]));
        }
        // Each group's list is stored under its key before being added to allThemes.
        themesByGroup.put(ThemeGroup.RADIO, groupRadio);
        allThemes.addAll(groupRadio);

        names = RadioApplication.getInstance().getResources()
                .getStringArray(R.array.themes_animals);
        List<Theme> groupAnimals = new ArrayList<>();
        for(int i = 0; i < animalThemes.length; i++ ) {
            groupAnimals.add(new Theme(ThemeGroup.ANIMALS, animalThemes[i], names[i], animalIcons[i]));
        }
        themesByGroup.put(ThemeGroup.ANIMALS, groupAnimals);
        allThemes.addAll(groupAnimals);

        List<Theme> groupChristmas = new ArrayList<>();
        names = RadioApplication.getInstance().getResources()
                .getStringArray(R.array.themes_christmas);
        for(int i = 0; i < christmasThemes.length; i++ ) {
            groupChristmas.add(new Theme(ThemeGroup.CHRISTMAS, christmasThemes[i], names[i], christmasIcons[i]));
        }
        themesByGroup.put(ThemeGroup.CHRISTMAS, groupChristmas);
        allThemes.addAll(groupChristmas);

        List<Theme> groupMonster = new ArrayList<>();
        names = RadioApplication.getInstance().getResources()
                .getStringArray(R.array.themes_funnymonster);
        for(int i = 0; i < monsterThemes.length; i++ ) {
            groupMonster.add(new Theme(ThemeGroup.FUNNYMONSTER, monsterThemes[i], names[i], monsterIcons[i]));
        }
        themesByGroup.put(ThemeGroup.FUNNYMONSTER, groupMonster);
        allThemes.addAll(groupMonster);

        List<Theme> groupSuperhero = new ArrayList<>();
        names = RadioApplication.getInstance().getResources()
                .getStringArray(R.array.themes_superhero);
        for(int i = 0; i < superheroThemes.length; i++ ) {
            groupSuperhero.add(new Theme(ThemeGroup.SUPERHERO, superheroThemes[i], names[i], superheroIcons[i]));
        }
        themesByGroup.put(ThemeGroup.SUPERHERO, groupSuperhero);
        allThemes.addAll(groupSuperhero);
    }

    /**
     * Returns the catalog's own list, so callers' changes alter it; all five groups are stored by
     * loadThemes, so the empty list appears only for a null group.
     */
    public List<Theme> getThemes(ThemeGroup group) {
        return themesByGroup.get(group) == null ?
                Collections.emptyList() : themesByGroup.get(group);
    }

    public enum ThemeGroup {
        RADIO,
        ANIMALS,
        CHRISTMAS,
        FUNNYMONSTER,
        SUPERHERO
    }

    /**
     * Inner, not static, so each Theme holds a reference to the ThemeCatalog that built it; group
     * has no getter.
     */
    public class Theme {
        ThemeGroup group;
        String name;
        int styleRes;
        int iconRes;
        /**
         * The parameters come in the order group, style, name, icon, unlike the field order.
         */
        public Theme(ThemeGroup group, int styleRes, String name, int icon) {
            this.group = group;
            this.styleRes = styleRes;
            this.name = name;
            this.iconRes = icon;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getStyleRes() {
            return styleRes;
        }

        public String getName() {
            return name;
        }
    }
}
