/*
 * Checks the plain helpers: the MIME type chosen by file extension and the icon chosen by MIME
 * type, the formatting of sizes and times, the index letters, and the section numbers that sorting
 * the music list assigns. The Robolectric runner supplies the Android classes and resource ids the
 * helpers use.
 */
package com.cyleto.nshare.utils;

import com.cyleto.nshare.R;
import com.cyleto.nshare.model.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * The formats and the file types the picking tabs show.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

    @Test
    public void fileTypesGiveTheMimeAndTheIcon() {
        // The extension matches regardless of case, so ".APK" gives the APK type.
        assertEquals("application/vnd.android.package-archive", FileHelper.getMIMEType(new File("/a/Game.APK")));
        assertEquals("*/*", FileHelper.getMIMEType(new File("/a/noextension")));
        assertEquals(R.drawable.apk_default, FileHelper.getDefaultIconByMime(FileHelper.getMIMEType(new File("a.apk"))));
        assertEquals(R.drawable.zip_icon, FileHelper.getDefaultIconByMime(FileHelper.getMIMEType(new File("a.zip"))));
        assertEquals(R.drawable.media_pink, FileHelper.getDefaultIconByMime(FileHelper.getMIMEType(new File("a.mp3"))));
        // A PDF gets no icon of its own and falls back to the unknown-file icon.
        assertEquals(R.drawable.file_unkown_icon, FileHelper.getDefaultIconByMime(FileHelper.getMIMEType(new File("a.pdf"))));
    }

    @Test
    public void formatsOfSizesTimesAndIndexLetters() {
        // 1,572,864 bytes is 1.5 × 1,048,576, shown with two decimals and an M.
        assertEquals("1.50M", CommonUtils.convertByte2M(1572864));
        // 1,536 is 1.5 × 1,024, shown with one decimal and " KB".
        assertEquals("1.5 KB", StorageUtil.convertStorage(1536));
        // 2L << 30 is 2,147,483,648, which is 2 GiB; shifting an int instead would overflow to a
        // negative value.
        assertEquals("2G", StorageUtil.convertStorageWithoutB(2L << 30));
        // Calendar months count from zero, so 2 is March; the time is built in the default time
        // zone.
        long march = new GregorianCalendar(2016, 2, 5, 14, 5).getTimeInMillis();
        // This formatter takes seconds, hence the division by 1000, while formatTimeToMDHM below
        // takes milliseconds.
        assertEquals("2016-03", CommonUtils.formatTimeToYM(march / 1000));
        assertEquals("03-05 14:05", CommonUtils.formatTimeToMDHM(march));
        // The leading space is skipped and the letter is upper-cased; a digit or null gives "#".
        assertEquals("Z", CommonUtils.getFirstLetter(" zulu"));
        assertEquals("#", CommonUtils.getFirstLetter("9 lives"));
        assertEquals("#", CommonUtils.getFirstLetter(null));
    }

    @Test
    public void songsWithNoArtistSortTogetherBeforeTheNamedOnes() {
        ArrayList<MediaInfo> songs = new ArrayList<>();
        // Three songs have no artist, two have "Bob" and one has "Ann", so the input is both
        // unsorted and repeating.
        for (String artist : new String[]{"Bob", null, "Ann", null, "Bob", null}) {
            MediaInfo song = new MediaInfo();
            song.setSectionName(artist);
            songs.add(song);
        }
        MusicLoadUtils.sortAndSectionMediaList(songs);
        ArrayList<String> order = new ArrayList<>();
        for (MediaInfo song : songs) {
            order.add(song.getSectionName() + "/" + song.getSection());
        }
        // Songs without an artist sort first and share section 1; each distinct name then takes
        // the next number, and equal names share one.
        assertEquals(Arrays.asList("null/1", "null/1", "null/1", "Ann/2", "Bob/3", "Bob/3"), order);
    }
}
