package org.selvitix.historylithuania

import android.content.Intent
import android.widget.ListView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private fun main(intent: Intent? = null) = buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun start() {
        val launcher = getApplication().packageManager.getLaunchIntentForPackage(getApplication().packageName)
        assertEquals(MainActivity::class.java.name, launcher.component.className)
        assertEquals(2, main(launcher).findViewById<ListView>(R.id.list_view).count)
        assertSame(getApplication(), App.context)
    }
}
