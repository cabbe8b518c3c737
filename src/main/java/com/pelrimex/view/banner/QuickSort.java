/*
 * Sorts BannerInfo items in place by ascending getId between indexes low and high inclusive, and
 * returns the same list.
 */
package com.pelrimex.view.banner;

import com.pelrimex.info.BannerInfo;

import java.util.List;

public class QuickSort {

	public static List<BannerInfo> quickSort(List<BannerInfo> oList, int low, int high) {
		if (oList == null || oList.size() <= 0 || low >= high) {
			return oList;
		}
		int i, j, index;

		i = low;
		j = high;
		index = oList.get(i).getId();

		BannerInfo info = oList.get(low);// 用子表的第一个记录作为基准，保存在info中，第一个位置相当于空出来了
		while (i < j)// 将比基准元素小的交换到低端，比基准元素大的交换到高端。基准元素重复赋值至i=j
		{

			while (i < j && index < oList.get(j).getId()) {
				j--;
			}

			{
				oList.set(i, oList.get(j)); // 将高位置元素赋值给i
			}

			// Items equal to the pivot stay on the low side. For ids [3,1,2], the pivot 3 ends at
			// index 2, giving [2,1,3].
			while (i < j && index >= oList.get(i).getId()) {
				i++;
			}

			{
				oList.set(j, oList.get(i)); // 将低位置元素赋值给j
			}
		}
		{
			oList.set(i, info);
		}
		quickSort(oList, low, i - 1); // 低端子序列
		quickSort(oList, i + 1, high); // 高端子序列
		return oList;
	}
}
