package com.telvibex.cliki.activity;

/**
 * PairingAct's "More info" screen: the help sections under another name.
 */
public class MoreInfoAct extends HelpActivity {
}
