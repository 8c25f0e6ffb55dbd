/*
 * Robolectric tests of SettingsActivity and About as opened from MainActivity's options menu. The
 * home-category drop-down is filled from the menu. The category switches are stored in the
 * database and read back on a second opening. About shows its version text, and its up arrow
 * closes it.
 */
package com.app.newsapp

import android.content.Context
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.preference.DropDownPreference
import androidx.preference.PreferenceFragmentCompat
import com.app.newsapp.helper.DatabaseHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startHost()

    /**
     * Starts MainActivity, taps the options item and returns the intent it started, so each screen
     * is built from the same intent the app sends.
     */
    private fun openFromMain(item: Int): android.content.Intent {
        val main = startMain()
        shadowOf(main).clickMenuItem(item)
        return shadowOf(main).nextStartedActivity
    }

    private fun categories(settings: SettingsActivity): List<Pair<String, Boolean>> {
        val list = settings.findViewById<ListView>(R.id.lstCat)
        // populateItems makes the ListView create its rows; each row is then read as its name
        // paired with whether its switch is on.
        shadowOf(list).populateItems()
        return (0 until list.childCount).map { list.getChildAt(it) }
                .map { it.findViewById<TextView>(R.id.Name).text.toString() to it.findViewById<Switch>(R.id.Is_Show).isChecked }
    }

    @Test
    fun settingsOfferTheMenuAsHomeAndStoreTheCategorySwitches() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, openFromMain(R.id.action_settings)).create()
        // the categories are downloaded off the main thread: onCreate returns before the list fills
        assertEquals(null, screen.get().findViewById<ListView>(R.id.lstCat).adapter)
        val settings = screen.start().resume().visible().get()
        waitUntil { settings.findViewById<ListView>(R.id.lstCat).adapter != null }
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        val home = fragment.findPreference<DropDownPreference>(context.getString(R.string.setting_catishome_key))!!
        // entries are the menu names, and entryValues are their category keys in the same order.
        assertEquals(listOf("Công nghệ", "Thể thao", "Thế giới"), home.entries.map { it.toString() })
        assertEquals(listOf("cong-nghe", "the-thao", "the-gioi"), home.entryValues.map { it.toString() })

        val list = settings.findViewById<ListView>(R.id.lstCat)
        assertEquals(listOf("Bóng đá" to true, "Internet" to true, "Quần vợt" to true, "Điện thoại" to true), categories(settings))
        // Turning Internet's switch off shows a toast and stores the change; viewCat(true) then
        // returns Internet alone.
        list.getChildAt(1).findViewById<Switch>(R.id.Is_Show).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ẩn: : Internet"))
        assertEquals(listOf("Internet"), DatabaseHandler(context).viewCat(true).map { it.name })
    }

    @Test
    fun aSecondOpeningReadsTheStoredCategoriesWithoutADownload() {
        val first = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitUntil { first.findViewById<ListView>(R.id.lstCat).adapter != null }
        val db = DatabaseHandler(context)
        // The change is written straight to the database. The second screen shows it without
        // waiting, so its list comes from storage, not a download.
        db.updateCat(db.viewCat().first { it.name == "Quần vợt" }.copy(is_Show = false))

        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(listOf("Bóng đá" to true, "Internet" to true, "Quần vợt" to false, "Điện thoại" to true), categories(again))
    }

    @Test
    fun aboutShowsNameAndVersionAndGoesBackUp() {
        val about = Robolectric.buildActivity(About::class.java, openFromMain(R.id.action_about)).setup().get()
        assertTrue(about.shownText("Tin Tức") != null)
        assertTrue(about.shownText("Phiên bản 1.0") != null)

        // The home item reaches onSupportNavigateUp, which calls Back and finishes About.
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }
}
