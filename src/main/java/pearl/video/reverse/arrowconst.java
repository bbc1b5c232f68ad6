/*
 * Shared static ad settings: unit ID strings and the switch VideoPlay checks before loading
 * banners.
 */
package pearl.video.reverse;

public class arrowconst {

	
	public static String BANNER_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	  public static String INTRESTITIAL_AD_PUB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
	  public static boolean isActive_adMob =true;
	  
	
	  
	  
}
