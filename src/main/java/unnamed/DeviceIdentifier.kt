/*
 * Produces device identifiers: a WLAN MAC address, read by a method chosen from the SDK level, and
 * a UUID built from build properties and the serial field. The MAC readers fall back to a fixed
 * default string when no address is found.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.UUID

object DeviceIdentifier {
    /**
     * 按系统版本选择不同方式获取 WLAN 的 mac 地址，获取不到时返回 02:00:00:00:00:00
     */
    @SuppressLint("HardwareIds")
    fun getMacAddress(ctx: Context): String {
        // The three checks below cover separate SDK ranges, so exactly one reader runs, and this
        // default survives only if that reader returns it.
        var addr = "02:00:00:00:00:00"
        val sdkInt = android.os.Build.VERSION.SDK_INT
        if (sdkInt < Build.VERSION_CODES.M) addr = getMacAddressFromWifiManager(ctx)
        if (sdkInt >= Build.VERSION_CODES.M && sdkInt < Build.VERSION_CODES.N)
            addr = getMacAddressFromSysfs()
        if (sdkInt >= Build.VERSION_CODES.N) addr = getMacAddressFromInterfaces()
        return addr
    }

    /**
     * wifimanage获取的mac
     */
    fun getMacAddressFromWifiManager(ctx: Context): String {
        var macAddr: String? = "02:00:00:00:00:00"
        val cManager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var info: WifiInfo? = null
        try {
            info = cManager.connectionInfo
        } catch (ignored: Exception) {
        }

        // A null WifiInfo, or a connectionInfo call that throws, leaves the default in place; the
        // result is then upper-cased.
        if (info != null) macAddr = info.macAddress
        if (macAddr == null) {
            macAddr = "02:00:00:00:00:00"
        }
        if (!TextUtils.isEmpty(macAddr)) macAddr = macAddr!!.toUpperCase(Locale.ENGLISH)
        return macAddr
    }

    /**
     * Android sys 中获取mac地址
     */
    fun getMacAddressFromSysfs(): String {
        var macAddr = "02:00:00:00:00:00"
        try {
            val bufferedReader = BufferedReader(
                FileReader(File("/sys/class/net/wlan0/address"))
            )
            macAddr = bufferedReader.readLine()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return macAddr
    }

    /**
     * Gain mac from networkInterface
     */
    fun getMacAddressFromInterfaces(): String {
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                // Only the interface named wlan0, compared case-insensitively, is used; if it has
                // no hardware address, an empty string is returned instead of the default.
                if (!nif.name.equals("wlan0", true)) continue
                val macBytes = nif.hardwareAddress ?: return ""
                val res1 = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, and the trailing
                    // colon is then removed, so bytes 0x0A and 0x1B give "0A:1B".
                    res1.append(String.format("%02X:", b))
                }
                if (res1.length > 0) {
                    res1.deleteCharAt(res1.length - 1)
                }
                return res1.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when no wlan0 interface exists or the enumeration throws.
        return "02:00:00:00:00:00"
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getDeviceId(): String {
        // 由各项构建信息的长度拼出设备串，再与序列号一起生成 UUID
        val id = "35" +
                (Build.BOARD.length % 10) +
                (Build.BRAND.length % 10) +
                (Build.SUPPORTED_ABIS.size % 10) +
                (Build.DEVICE.length % 10) +
                (Build.DISPLAY.length % 10) +
                (Build.HOST.length % 10) +
                (Build.ID.length % 10) +
                (Build.MANUFACTURER.length % 10) +
                (Build.MODEL.length % 10) +
                (Build.PRODUCT.length % 10) +
                (Build.TAGS.length % 10) +
                (Build.TYPE.length % 10) +
                (Build.USER.length % 10) //13digits

        try {
            // SERIAL is read by reflection; on any exception the literal "serial" is hashed
            // instead. Both UUID halves are 32-bit hashCodes widened to Long.
            val serial = Build::class.java.getField("SERIAL").get(null).toString()
            return UUID(id.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (e: Exception) {
            return UUID(id.hashCode().toLong(), "serial".hashCode().toLong()).toString()
        }
    }
}
