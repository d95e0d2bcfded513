/*
 * Holds one mounted storage path with its total and available sizes.
 */
package com.cyleto.nshare.upgrade;

/**
 * Description : [SdMountsInfo 保存从挂载节点获取到的各个磁盘分区SD卡的挂载目录]
 */

public class SdMountsInfo {

	public long availSize;
	public long totalSize;
	public String sdPath;
	public boolean isExternalSd = false;

}
