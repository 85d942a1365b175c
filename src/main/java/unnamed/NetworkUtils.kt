package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import java.io.File
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

object NetworkUtils {

    @JvmStatic
    fun getLocalIpAddress(): String {//获取本地ip地址
        val context = Utils.getApp()
        val connectivityManager = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //获取手机数据ip
        val mobile: NetworkInfo? = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        //获取wifi ip
        val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Mobile is checked before Wi-Fi; with neither connected the loopback address is returned.
        return if (mobile != null && mobile.isConnected) {
            (getIpv4Address()).also {
                println("本地ip-----$it")
            }
        } else if (wifi!= null &&wifi.isConnected) {
            val wifimanage = context.applicationContext.getSystemService(Context.WIFI_SERVICE)as WifiManager
            val wifiinfo = wifimanage.connectionInfo
            (intToIp(wifiinfo.ipAddress)).also {
                println("wifi_ip地址为------$it")
            }
        }else{
            "127.0.0.1"
        }
    }

    /** The kind of network in use: "WIFI", "MOBILE", or "NONE" when not connected. */
    @JvmStatic
    fun getNetType(): String {
        val info = (Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, reported as "NONE".
        return when {
            info == null || !info.isConnected -> "NONE"
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            else -> "MOBILE"
        }
    }

    @JvmStatic
    fun getToken():String{//获取token
        // Gives an empty string when no token is stored; the Elvis also covers a null from
        // getString.
        return Utils.getApp().applicationContext.getSharedPreferences("share_date", Context.MODE_PRIVATE).getString("token","")?:""
    }

    //获取颜色特定处理
    fun getColorSafe(context: Context?, @ColorRes color: Int): Int{
        // A null context or a failed lookup returns 0, a fully transparent color.
        context?.let {
            try {
               return  ContextCompat.getColor(context,color)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        return 0
    }

    /**
     * 获取设备IPV4地址
     */
    fun getIpv4Address():String{
        try {
            // Returns the first non-loopback address on any interface that RegexUtils.isIP
            // accepts, in enumeration order.
            val nis = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (ni in nis){
                val addresses = Collections.list(ni.inetAddresses)
                for (it in addresses){
                    if (!it.isLoopbackAddress){
                        val hostAddress = it.hostAddress
                        if (com.blankj.utilcode.util.RegexUtils.isIP(hostAddress)){
                            return hostAddress
                        }
                    }
                }
            }
        }catch (e:SocketException){
            e.toString()
        }
        return "0.0.0.0"
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    fun intToIp(ip: Int):String {
        return (ip and 0xFF).toString() + "." +
                (ip shr 8 and 0xFF) + "." +
                (ip shr 16 and 0xFF) + "." +
                (ip shr 24 and 0xFF)
    }

    /**
     * True when any listed directory holds an existing, executable busybox file; an exception
     * while probing gives false.
     */
    fun hasBusybox():Boolean {
        val binaryPaths = arrayOf(
            "/system/bin/",
            "/system/xbin/",
            "/system/sbin/",
            "/sbin/",
            "/vendor/bin/",
            "/su/bin/"
        )

        return try {
            binaryPaths.any { path ->
                val busybox = File(path + "busybox")
                busybox.exists() && busybox.canExecute()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Gives true only when RootCheckSwitch is enabled and RootDetector reports detection;
     * otherwise false.
     */
    fun isDeviceRooted(): Boolean {
        if (RootCheckSwitch.instance.isEnabled()) {
            if (RootDetector.instance.isDetected()) {
                return true
            }
            Some(NoValue)
        } else {
            NoValue
        }
        return false
    }
}
