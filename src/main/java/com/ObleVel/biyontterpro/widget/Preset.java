package com.ObleVel.biyontterpro.widget;

import java.io.Serializable;

/**
 * プリセット用クラス
 *
 */
public class Preset implements Serializable{
  /**
   * The UID is fixed, so changing the types of the fields breaks deserializing earlier serialized
   * presets.
   */
  private static final long serialVersionUID = -6254228618170334397L;
  
  /** プリセットの名前 */
  public String name;
  /** 各パネルの状態 */
  public PresetData[] data;

  /**
   * コンストラクタ
   * @param name 名前
   * @param data 各パネルの状態
   */
  public Preset(String name, PresetData[] data){
    this.name = name;
    this.data = data;
  }
}
