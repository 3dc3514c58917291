/*
 * Enum of device reset kinds with integer codes 1 and 2, plus lookups that return null when no
 * constant matches.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum DeviceResetType
{
  FACTORY_RESET(1),
  SOFTWARE_RESET(2);
  
  private final int value;
  
  private DeviceResetType(int value)
  {
    this.value = value;
  }
  
  /**
   * Case-sensitive name lookup. A null or unknown name returns null.
   */
  public static DeviceResetType findByName(String name)
  {
    if ("FACTORY_RESET".equals(name)) {
      return FACTORY_RESET;
    }
    if ("SOFTWARE_RESET".equals(name)) {
      return SOFTWARE_RESET;
    }
    return null;
  }
  
  /**
   * Code 0 is not assigned, so findByValue(0) returns null, just like any code other than 1 or 2.
   */
  public static DeviceResetType findByValue(int value)
  {
    switch (value)
    {
    case 1: 
      return FACTORY_RESET;
    case 2: 
      return SOFTWARE_RESET;
    }
    return null;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
