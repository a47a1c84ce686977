/*
 * Always answers false, so no directory is treated as a Blu-ray image.
 */
package android.media.iso;

/*
 * ISO，镜像文件管理器，帮助判断一个指定目录是否是蓝光镜像
 * 方法：isBDDirectory(String carrierDir)，通过目录名称来判断是否是蓝光镜像。
 */
public class ISOManager {
	public static boolean isBDDirectory(String carrierDir){
		return false;
	}
}
