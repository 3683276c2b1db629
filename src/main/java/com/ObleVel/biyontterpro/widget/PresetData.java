package com.ObleVel.biyontterpro.widget;

import java.io.Serializable;

/**
 * 各パネルの状態を保持するクラス
 *
 */
public class PresetData implements Serializable{
  /**
   * The UID is fixed; each instance records the panel for one userId and whether it is selected.
   */
  private static final long serialVersionUID = -1920356437116520756L;
  
  /** ユーザID */
  public long userId;
  /** 選択されているか */
  public boolean isSelect;
  
  
  /**
   * コンストラクタ
   * @param userId ユーザID
   * @param isSelect 選択されているか
   */
  public PresetData(long userId, boolean isSelect){
    this.userId = userId;
    this.isSelect = isSelect;
  }
}
