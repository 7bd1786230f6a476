package com.gardavel.huddisplay.utils;

import java.util.HashMap;

/**
 * Both tables map each source's maneuver code onto one shared id space. For example, baidu
 * "turn_left" and amap 2 both give 7.
 */
public class GuideModle {
	/**
	 * 百度引导模型id
	 */
	public static final HashMap<String, Integer> baiduModle = new HashMap<String, Integer>();
	/**
	 * 高德引导模型id
	 */
	public static final HashMap<Integer, Integer> amapModle = new HashMap<Integer, Integer>();

	static {
		// 百度 ------
		baiduModle.put("turn_back", 1);// 向后转
		baiduModle.put("turn_front", 2); // 向前
		baiduModle.put("turn_right_front", 3);// 右前方//
		baiduModle.put("turn_right", 4);// 向右，右转//
		baiduModle.put("turn_right_back", 5); // 右后方//
		baiduModle.put("turn_left_back", 6);// 左后方//
		baiduModle.put("turn_left", 7);// 左转//
		baiduModle.put("turn_left_front", 8);// 左前方//
		baiduModle.put("turn_ring", 9);// 环岛出口//
		baiduModle.put("turn_ring_out", 10);// 环岛出口//
		baiduModle.put("turn_left_side", 11);// 左侧行驶//
		baiduModle.put("turn_right_side", 12);// 右侧行驶//
		baiduModle.put("turn_left_side_main", 13);// 左侧辅路行驶主路方向//
		baiduModle.put("turn_branch_left_straight", 14);// 左侧辅路行驶//
		baiduModle.put("turn_right_side_main", 15);// 右侧辅路行驶主路方向//
		baiduModle.put("turn_branch_right_straight", 16);// 右侧辅路行驶//
		baiduModle.put("turn_branch_center", 17);// 此处应该禁止//
		baiduModle.put("turn_left_side_ic", 18);// 左侧直接进入高速//
		baiduModle.put("turn_right_side_ic", 19);
		baiduModle.put("turn_branch_left", 20);// 左侧行驶靠左//
		baiduModle.put("turn_branch_right", 21);// 右侧行驶靠右//
		// Id 22 is skipped, and ids 32 to 49 are unused before the branch ids start at 50.
		baiduModle.put("turn_start", 23);// 起点//
		baiduModle.put("turn_dest", 24);// 终点//
		baiduModle.put("turn_via_1", 25);// 第一/二个途经点//
		baiduModle.put("turn_via_2", 26);// 第三/四个途经点//
		baiduModle.put("turn_via_3", 27);// 第五/六个途经点//
		baiduModle.put("turn_via_4", 28);// 第七/八个途经点//
		baiduModle.put("turn_inferry", 29);
		baiduModle.put("turn_outferry", 30);// 渡口下船//
		baiduModle.put("turn_tollgate", 31);// 收费站//
		baiduModle.put("turn_left_2branch_left", 50);// 左左两个岔路//
		baiduModle.put("turn_left_2branch_right", 51);// 左右两个岔路//
		baiduModle.put("turn_left_3branch_left", 52);// 左左中岔路//
		baiduModle.put("turn_left_3branch_middle", 53);// 左中右岔路//
		baiduModle.put("turn_left_3branch_right", 54);// 左右右岔路//
		baiduModle.put("turn_right_2branch_left", 55);// 右左两个岔路//
		baiduModle.put("turn_right_2branch_right", 56);// 右右两个岔路//
		baiduModle.put("turn_right_3branch_left", 57);// 右左中岔路//
		baiduModle.put("turn_right_3branch_middle", 58);// 右中右岔路//
		baiduModle.put("turn_right_3branch_right", 59);// 右右右岔路//
		baiduModle.put("turn_lf_2branch_left", 60);// 左前左两个岔路//
		baiduModle.put("turn_lf_2branch_right", 61);// 左前右两个岔路//
		baiduModle.put("turn_rf_2branch_left", 62);// 右前左两个岔路//
		baiduModle.put("turn_rf_2branch_right", 63);// 右前右两个岔路//
		baiduModle.put("turn_back_2branch_left_base", 64);// 向后转-掉头-左左两个岔路//
		baiduModle.put("turn_back_2branch_right_base", 65);// 向后转-掉头-左右两个岔路//
		baiduModle.put("turn_back_3branch_left_base", 66);// 向后转-掉头-左左中岔路//
		baiduModle.put("turn_back_3branch_middle_base", 67);// 向后转-掉头-左中右岔路//
		baiduModle.put("turn_back_3branch_right_base", 68);// 向后转-掉头-左右右岔路//
		baiduModle.put("turn_ring_front", 69);// 环岛直行//
		baiduModle.put("turn_ring_left", 70);// 环岛左转//
		baiduModle.put("turn_ring_leftback", 71);// 环岛左后//
		baiduModle.put("turn_ring_leftfront", 72);// 环岛左前//
		baiduModle.put("turn_ring_right", 73);// 环岛右转//
		baiduModle.put("turn_ring_rightback", 74);// 环岛右后//
		baiduModle.put("turn_ring_rightfront", 75);// 环岛右前//
		baiduModle.put("turn_ring_back", 76);// 环岛掉头//
		// 高德---------
		amapModle.put(0, 2);// 未知类型暂认为直行
		// Ids 77 to 80 occur only in this table. No baidu key maps to them.
		amapModle.put(1, 79);// UTURN
		amapModle.put(2, 7);// LEFT_TURN
		amapModle.put(3, 4);// RIGHT_TURN
		amapModle.put(4, 8);// LEFT_TURN_STRAIGHT
		amapModle.put(5, 3);// RIGHT_TURN_STRAIGHT
		amapModle.put(6, 6);// LEFT_TURN_BEHIND
		amapModle.put(7, 5);// RIGHT_TURN_BEHIND
		amapModle.put(8, 1);// STRAIGHT
		amapModle.put(9, 2);// STRAIGHT
		amapModle.put(10, 25);// ENTER_MOTORWAY
		amapModle.put(11, 9);// ENTER_ROUNDABOUT
		amapModle.put(12, 10);// LEAVE_ROUNDABOUT
		amapModle.put(13, 77);// MOTORWAY_EXIT
		amapModle.put(14, 31);// TOLLGATE
		amapModle.put(15, 24);// 有说不明确的路
		amapModle.put(16, 78);// 途经点到达情况
		
		amapModle.put(17, 9);// 未知类型暂认为环岛
		amapModle.put(18, 10);// 未知类型暂认为出环岛
		amapModle.put(19, 1);// 以后拓展的类型，先写掉头
		amapModle.put(20, 80);// 以后拓展的类型
	}
}
