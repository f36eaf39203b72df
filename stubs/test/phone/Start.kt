/*
 * The README's start command: boots the launcher on the phone and runs the steps given in the
 * `steps` property (see Phone.kt), printing what the launcher did after each.
 */
package phone

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        Phone().run(System.getProperty("steps") ?: "shot home")
    }
}
