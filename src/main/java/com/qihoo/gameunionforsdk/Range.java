/*
 * Inclusive version-code interval from a "valley_peak" string, checked by TransferSelector.
 */
package com.qihoo.gameunionforsdk;

public class Range {

		private int peak; // 峰值

		private int valley;// 谷值

		public int getPeak() {
			return peak;
		}

		/**
		 * 详情：范围
		 */
		public void setPeak(int peak) {
			this.peak = peak;
		}

		public int getValley() {
			return valley;
		}

		public void setValley(int valley) {
			this.valley = valley;
		}

	}
