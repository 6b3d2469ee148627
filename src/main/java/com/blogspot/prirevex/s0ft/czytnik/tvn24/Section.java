/*
 * Defines the named sections, each pairing a display title with a key string. Both constructors
 * are private, so instances come only from the static factory methods or from a Parcel. Keys are
 * lowercase ASCII joined by underscores, and the magazine entries carry a magazine_ prefix; titles
 * are display text that may hold Polish letters. Each factory call builds a new object and equals
 * is not overridden, so compare sections by getKey, not by identity or equals.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

public class Section implements Parcelable {

    /**
     * Final, so a Section never changes after it is built.
     */
    private final String title;
    private final String key;

    /**
     * Parcelable needs this static CREATOR to rebuild sections; it goes through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {

        @Override
        public Section createFromParcel(Parcel parcel) {
            return new Section(parcel);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    /**
     * Reads title then key, mirroring writeToParcel. Both are strings, so swapping the order would
     * exchange them silently instead of failing.
     */
    private Section(Parcel parcel) {
        title = parcel.readString();
        key = parcel.readString();
    }

    /**
     * Private, so new sections can only be added as factory methods here.
     */
    private Section(String title, String key) {
        this.title = title;
        this.key = key;
    }

    /**
     * Magazine entries use the title's words for the key, with diacritics removed and the
     * magazine_ prefix added.
     */
    public static Section magazineCzarnoNaBialym() {
        return new Section("Czarno na białym", "magazine_czarno_na_bialym");
    }

    public static Section magazineKawaNaLawe() {
        return new Section("Kawa na ławę", "magazine_kawa_na_lawe");
    }

    public static Section magazinePiaskiemPoOczach() {
        return new Section("Piaskiem po oczach", "magazine_piaskiem_po_oczach");
    }

    public static Section magazineBliskoLudzi() {
        return new Section("Blisko Ludzi", "magazine_blisko_ludzi");
    }

    public static Section magazineHoryzont() {
        return new Section("Horyzont", "magazine_horyzont");
    }

    public static Section magazineTakJest() {
        return new Section("Tak jest", "magazine_tak_jest");
    }

    public static Section magazineInnyPunktWidzenia() {
        return new Section("Inny punkt widzenia", "magazine_inny_punkt_widzenia");
    }

    public static Section magazineDrugieSniadanieMistrzow() {
        return new Section("Drugie śniadanie mistrzów", "magazine_drugie_sniadanie_mistrzow");
    }

    public static Section magazineXiegarnia() {
        return new Section("Xięgarnia", "magazine_xiegarnia");
    }

    /**
     * Non-magazine sections take unprefixed keys.
     */
    public static Section sectionStart() {
        return new Section("Start", "start");
    }

    /**
     * The key drops diacritics: "Najważniejsze" becomes "najwazniejsze".
     */
    public static Section sectionNajwazniejsze() {
        return new Section("Najważniejsze", "najwazniejsze");
    }

    /**
     * Here the key is an English word, not the title's: "Najnowsze" maps to "newest".
     */
    public static Section sectionNewest() {
        return new Section("Najnowsze", "newest");
    }

    /**
     * Likewise "Popularne" maps to "most_viewed".
     */
    public static Section sectionMostViewed() {
        return new Section("Popularne", "most_viewed");
    }

    public static Section sectionPolska() {
        return new Section("Polska", "polska");
    }

    public static Section sectionSwiat() {
        return new Section("Świat", "swiat");
    }

    public static Section sectionSport() {
        return new Section("Sport", "sport");
    }

    public static Section sectionMeteo() {
        return new Section("Meteo", "meteo");
    }

    public static Section sectionAlarmTvnMeteo() {
        return new Section("Alarm TVN Meteo", "alarm_tvn_meteo");
    }

    public static Section sectionActive() {
        return new Section("Active", "active");
    }

    public static Section sectionBiznes() {
        return new Section("Biznes", "biznes");
    }

    public static Section sectionTech() {
        return new Section("Tech", "tech");
    }

    public static Section sectionKulturaIStyl() {
        return new Section("Kultura i Styl", "kultura_i_styl");
    }

    public static Section sectionCiekawostki() {
        return new Section("Ciekawostki", "ciekawostki");
    }

    /**
     * City sections use the city name without diacritics as the key.
     */
    public static Section sectionWarszawa() {
        return new Section("Warszawa", "warszawa");
    }

    public static Section sectionWroclaw() {
        return new Section("Wrocław", "wroclaw");
    }

    public static Section sectionKrakow() {
        return new Section("Kraków", "krakow");
    }

    public static Section sectionPoznan() {
        return new Section("Poznań", "poznan");
    }

    public static Section sectionKatowice() {
        return new Section("Katowice", "katowice");
    }

    /**
     * "Łódź" becomes "lodz": both special letters are replaced.
     */
    public static Section sectionLodz() {
        return new Section("Łódź", "lodz");
    }

    public static Section sectionPomorze() {
        return new Section("Pomorze", "pomorze");
    }

    /**
     * Further magazine entries follow the cities with the same magazine_ prefix rule.
     */
    public static Section magazineFakty() {
        return new Section("Fakty", "magazine_fakty");
    }

    public static Section magazineFaktyPoFaktach() {
        return new Section("Fakty po Faktach", "magazine_fakty_po_faktach");
    }

    public static Section magazineKropkaNadI() {
        return new Section("Kropka nad i", "magazine_kropka_nad_i");
    }

    public static Section magazineJedenNaJeden() {
        return new Section("Jeden na jeden", "magazine_jeden_na_jeden");
    }

    public static Section magazineSzkloKontaktowe() {
        return new Section("Szkło kontaktowe", "magazine_szklo_kontaktowe");
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes title then key; the Parcel constructor must read them in this order.
        parcel.writeString(title);
        parcel.writeString(key);
    }
}
