/*
 * Enum of action outcomes, each with a fixed integer code and lookups by name or by code that
 * return null when nothing matches.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum ActionStatus
{
  DID_NOT_ATTEMPT(0),
  SUCCEEDED(1),
  FAILED(2);
  
  private final int value;
  
  private ActionStatus(int value)
  {
    this.value = value;
  }
  
  /**
   * Exact, case-sensitive name match. A null name matches nothing and returns null instead of
   * throwing.
   */
  public static ActionStatus findByName(String name)
  {
    if ("DID_NOT_ATTEMPT".equals(name)) {
      return DID_NOT_ATTEMPT;
    }
    if ("SUCCEEDED".equals(name)) {
      return SUCCEEDED;
    }
    if ("FAILED".equals(name)) {
      return FAILED;
    }
    return null;
  }
  
  /**
   * Maps codes 0 to 2 back to constants. Any other code, such as 3 or -1, returns null, so callers
   * must handle null.
   */
  public static ActionStatus findByValue(int value)
  {
    switch (value)
    {
    case 0: 
      return DID_NOT_ATTEMPT;
    case 1: 
      return SUCCEEDED;
    case 2: 
      return FAILED;
    }
    return null;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
