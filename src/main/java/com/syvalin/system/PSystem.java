/*
 * Process-wide configuration registry kept in static fields of nested classes. GUITYPE, OEM, PAID
 * and WHERE each hold one selected value: their set accepts only values strictly between NONE and
 * MAX and silently ignores anything else. The classes under FUNC hold bitmasks of feature flags
 * instead: set ORs bits in, remove clears them with AND-NOT, and get returns the current mask for
 * callers to test with bitwise AND. No call order is required; every value starts at 0 and lives
 * as long as the loaded class.
 */
package com.syvalin.system;

public class PSystem {
	
/*****************************************************************************/
/* GUI TYPE */	
	public static class GUITYPE {
		static public final int NONE = 0;
		static public final int SYVALIN = 1;
		static public final int LOREX = 2;
		static public final int DIGIMERGE = 3;
		static public final int MAX = 4;
		
		/**
		 * Starts at NONE, and set can never put it back to 0 because 0 fails the lower-bound
		 * check.
		 */
		static private int m_gui = 0; //defalut

		static public void set (int gui) {
			// Both bounds are exclusive, so with MAX = 4, set(4) and set(0) leave m_gui unchanged,
			// while set(2) stores LOREX.
			if ((gui > NONE) && (gui < MAX)) {
				m_gui = gui;
			}
		} 
		
		static public int get() {
			return m_gui;
		}
	}	
	
/*****************************************************************************/
/* OEM */	
	public static class OEM {
        /**
         * These numbers differ from GUITYPE's for the same names (here DIGIMERGE is 2 and LOREX is
         * 3), so values from the two classes cannot be compared directly.
         */
        static public final int NONE = 0;
        static public final int SYVALIN = 1;
        static public final int DIGIMERGE = 2;
        static public final int LOREX= 3;
        static public final int MAX = 4;
		
        static private int m_oem = 0; //defalut

        static public void set(int oem) {
			// Only 1 to 3 are stored; out-of-range input keeps the previous choice.
			if ((oem > NONE) && (oem < MAX)) {
				m_oem = oem;
			}
		} 
		
		static public int get() {
			return m_oem;
		}
	}
	
/*****************************************************************************/
/* PAID */	
	public static class PAID {
        static public final int NONE = 0;
        static public final int FREE = 1;
        static public final int PAID = 2;
        static public final int ADVERTIZE = 3;
        static public final int MAX = 4;
		
        static private int m_paid= 0; //defalut

        public void set(int paid) {
			// Stores FREE, PAID or ADVERTIZE (1 to 3); any other value is ignored.
			if ((paid > NONE) && (paid < MAX)) {
				m_paid= paid;
			}
		} 
		
		static public int get() {
			return m_paid;
		}
	}
	
/*****************************************************************************/
/* WHERE */	
	public static class WHERE{
        static public final int NONE = 0;
        static public final int GENERAL = 1;
        static public final int GOOGLE = 2;
        static public final int TSTORE = 3;
        static public final int MAX = 4;
		
        static private int m_where= 0; //defalut

        static public void set(int where) {
			// Stores GENERAL, GOOGLE or TSTORE (1 to 3); any other value is ignored.
			if ((where > NONE) && (where < MAX)) {
				m_where= where;
			}
		} 
		
		static public int get() {
			return m_where;
		}
	}
	
/*****************************************************************************/
/* FUNC */	
public static class FUNC {
	/*****************************************************************************/
	/* AUDIO */
		public static class AUDIO {		
			/**
			 * Flags are powers of two so several can share one mask; ALL, 65535, sets the low 16
			 * bits.
			 */
			static public final int NONE = 0;
			static public final int SUPPORT = 1;
			static public final int ALL = 65535;
			
	        static private int g_audio = 0; //defalut
	        
	        static public void set(int support) {
	        	// OR-ing accumulates: calling set(SUPPORT) twice still leaves 1, and a bit can
	        	// only be cleared through remove.
	        	g_audio |= support;
	        }
	        
	        static public void remove(int remove) {
	        	// Clears exactly the given bits, so with a mask of 1, remove(ALL) gives 0, and
	        	// bits that were not set stay unaffected.
	        	g_audio &= ~remove;
	        }
			
			static public int get() {
				return g_audio;
			}
		}
		
	/*****************************************************************************/
	/* OSD */
		public static class OSD {		
			static public final int NONE = 0;
			/**
			 * Each flag is a distinct single bit even though the list is out of numeric order
			 * (CAM_NAME 8 before SET_NAME 4, FPS 32 before STATUS 16).
			 */
			static public final int TIME	= 1;
			static public final int DATE	= 2;
			static public final int CAM_NAME= 8;
			static public final int SET_NAME	= 4;
			static public final int FPS = 32;
			static public final int STATUS = 16;
			static public final int ALL = 65535;
			
	        static private int m_osd = 0; //defalut
	        
	        static public void set(int support) {
	        	// Example: set(TIME | DATE) gives 3, and a later remove(DATE) leaves 1, so get() &
	        	// TIME is nonzero while get() & DATE is zero.
	        	m_osd|= support;
	        }
	        
	        static public void remove(int remove) {
	        	m_osd&= ~remove;
	        }
			
			static public int get() {
				return m_osd;
			}
			
			/**
			 * A separate mask from m_osd; setting STATUS in OSD does not change this one, so
			 * callers manage both.
			 */
			public static class OSD_STATUS {		
				static public final int NONE = 0;
				static public final int RECORD	= 1;
				static public final int LIVE	= 2;
				static public final int WATERMARK	= 4;
				static public final int LOSS= 8;
				static public final int PB = 16;
				static public final int MOTION= 32;
				static public final int ALARM= 64;
				static public final int DISCONNECT= 128;
				static public final int RECOVER= 256;
				/**
				 * ALL, 65535, covers every flag from 1 to 256 plus the remaining bits within 16.
				 */
				static public final int ALL = 65535;
				
		        static private int g_osd_status= 0; //defalut
		        
		        static public void set(int support) {
		        	g_osd_status|= support;
		        }
		        
		        static public void remove(int remove) {
		        	g_osd_status&= ~remove;
		        }
				
				static public int get() {
					return g_osd_status;
				}
			}
		}
		
	/*****************************************************************************/
	/* SET */
		public static class SET {		
			static public final int NONE = 0;
			static public final int LIVE = 1;
			static public final int PTZ = 2;
			static public final int SEARCH = 4;
			static public final int SETUP = 8;
			static public final int CONTROL = 16;
			static public final int HEALTH = 32;
			static public final int POS= 64;
			static public final int DOWNLOAD= 128;
			static public final int R_PB= 256;
			static public final int R_CAPTURE= 512;
			static public final int R_LOG= 1024;
			/**
			 * L_PB (4096) and L_CAPTURE (2048) are ordered opposite to the R_ pair but remain
			 * distinct bits.
			 */
			static public final int L_PB= 4096;
			static public final int L_CAPTURE= 2048;
			static public final int L_LOG= 8192;
			static public final int STREAM_2ND= 16384;
			static public final int STREAM_3RD= 32768;
			/**
			 * ALL is -1, every one of the 32 bits, unlike the 65535 used elsewhere, so set(ALL)
			 * makes get() return -1 and remove(ALL) clears the mask to 0.
			 */
			static public final int ALL = -1;
			
	        static private int g_set = 0; //defalut
	        
	        static public void set(int support) {
	        	g_set|= support;
	        }
	        
	        static public void remove(int remove) {
	        	g_set&= ~remove;
	        }
			
			static public int get() {
				return g_set;
			}
		}
		
		
	/*****************************************************************************/
	/* VIDEO */
		public static class VIDEO {		
			static public final int NONE = 0;
			/**
			 * The number in each name is a channel count while the value is a bit, e.g. CH9 is 8,
			 * so a mask of CH4 | CH16 is 20.
			 */
			static public final int CH1 = 1;
			static public final int CH2 = 2;
			static public final int CH4 = 4;
			static public final int CH9 = 8;
			static public final int CH16 = 16;
			static public final int CH32 = 32;
			static public final int CH64 = 64;
			static public final int ALL = 65535;
			
	        static private int g_video= 0; //defalut
	        
	        static public void set(int support) {
	        	// Accumulates like the other FUNC masks; an earlier channel bit stays set until
	        	// removed.
	        	g_video |= support;
	        }
	        
	        static public void remove(int remove) {
	        	g_video &= ~remove;
	        }
			
			static public int get() {
				return g_video;
			}
		}
	}
}
