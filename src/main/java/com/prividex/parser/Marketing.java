/*
 * Holder for rating-prompt and action strings, copied verbatim from XML element text.
 */
package com.prividex.parser;

public class Marketing {

	public String rateCount;
	public String rateMessage;
	public String rateYes;
	public String rateNo;

	public String splashAction;
	public String boxesAction;
	public String splitAction;
	public String appWallAction;
	public String rewardsAction;
	public String appExit;

}
