package im.actor.core.modules.wallet.controller

import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * Reads a QR code from a photo taken with the camera and pays it from the account of PARAM_1 and
 * PARAM_2: a voucher's code (the server knows it as a voucher) opens its payment, any other code is
 * a payee's code to pay an amount to.
 */
class WalletScanQRFragment : BaseFragment() {

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        val qr = bitmap?.let { decode(it) }
        if (qr == null) {
            toast(R.string.error)
            finishActivity()
            return@registerForActivityResult
        }
        val activity = requireActivity()
        val accountNumber = activity.intent.getStringExtra("PARAM_1")
        val tenantCode = activity.intent.getStringExtra("PARAM_2")
        execute(messenger().moduleContext.walletModule.getInfoByQrCode(qr)).then {
            startActivity(WalletIntents.openPayVoucher(activity, qr, it.toByteArray()))
            activity.finish()
        }.failure {
            startActivity(WalletIntents.openPayWithQR(activity, accountNumber, tenantCode, qr))
            activity.finish()
        }
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.wallet_operation_scan_pay)
        if (saveInstance == null) takePicture.launch(null)
    }

    private fun decode(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: Exception) {
            null
        }
    }
}
