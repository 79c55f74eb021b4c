package com.galvotor.himo;

// 런처 액티비티
public class Himo extends Cocos2dxMyActivity {
}
