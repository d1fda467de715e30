package com.lansadex.pmb.impl;

// Mutable int holder.
class MyStupidInt 
{
  /**
   * Public and mutable, so every holder of this reference sees updates made through it.
   */
  public int i;

  public MyStupidInt(int val)
  {
    i = val;
  }
}
