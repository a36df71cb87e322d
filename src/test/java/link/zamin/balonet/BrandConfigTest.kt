/*
 * Signs alice in, opens the root screen and checks that the brand configuration pushed by the
 * server sets the upload size limit. An 11-byte file passes the check at first. Once the server
 * sets max_file_size to 10, the messenger must both refuse that file and report maxFileSize 10.
 * await polls until the change arrives.
 */
package link.zamin.balonet

import java.io.File
import link.zamin.balonet.StartRunner.await
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The brand's settings come from the server at the start and whenever the server changes them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class BrandConfigTest : SignedInStart() {

    @Test
    fun theServersMaxFileSizeLimitsWhatMayBeSent() {
        signIn("alice")
        root()
        // Eleven bytes is one more than the 10 set below, so the same file flips from allowed to
        // refused.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "eleven.bin").apply { writeBytes(ByteArray(11)) }
        assertTrue(messenger.checkFileSizeLimit(file.path))
        server.setBrandConfig("{\"authentication_type\":0,\"authentication_price\":0,\"min_join_group_price\":0,"
            + "\"max_join_group_price\":0,\"min_voucher_amount\":1000,\"max_voucher_amount\":500000000,"
            + "\"qr_reference\":\"\",\"account_price\":{},\"max_file_size\":10}")
        // Both checks are polled together because the new configuration reaches the messenger
        // asynchronously after the server's change.
        await { !messenger.checkFileSizeLimit(file.path) && messenger.brandConfigModule.getBrandConfig()!!.maxFileSize == 10L }
    }
}
