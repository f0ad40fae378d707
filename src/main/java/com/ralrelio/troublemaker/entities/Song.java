package com.ralrelio.troublemaker.entities;

/**
 * A song as the KpopRocks server sends it and as the database keeps it.
 */
public class Song {

    /**
     * Field names match the server's JSON keys exactly, because Gson maps by field name. Renaming
     * one drops that value from fetched songs and from songs already stored as JSON.
     */
    private int Id;
    private int ArtistId;
    private String ArtistName;
    private String Title;
    // 1 ko, 2 jp, 3 cn, 4 en
    private int MainLyrics;
    private int Fsn;
    // This device's rating: 1 thumb up, 2 thumb down
    private int RatingValue;
    // Lyrics in Hangul, romanized and English, as HTML
    private String Lyrics;
    private String LyricsRom;
    private String LyricsEng;
    // The translators' credits for each language, as HTML
    private String Credits;
    private String CreditsRom;
    private String CreditsEng;

    public int Id() { return Id; }
    public int ArtistId() { return ArtistId; }
    public String ArtistName() { return ArtistName; }
    public String Title() { return Title; }
    public int MainLyrics() { return MainLyrics; }
    public int Fsn() { return Fsn; }
    public int RatingValue() { return RatingValue; }
    public String Lyrics() { return Lyrics; }
    public String LyricsRom() { return LyricsRom; }
    public String LyricsEng() { return LyricsEng; }
    public String Credits() { return Credits; }
    public String CreditsRom() { return CreditsRom; }
    public String CreditsEng() { return CreditsEng; }
}
