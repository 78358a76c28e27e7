package com.peltario.txtreaderlib.model;

import java.io.Serializable;

/**
 * Holds one VIP promotion option; fromJson fills every field except count.
 */
public class PromotionInfo
  implements Serializable
{
  private static final long serialVersionUID = 2001L;
  public int validDays;
  public int amount;
  public int count;
  public String accountId;
  public String promotionId;
  public String promotionName;
}
