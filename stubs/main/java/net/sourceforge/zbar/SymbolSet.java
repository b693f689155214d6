/*
 * Stand-in for ZBar's Android library (net.sourceforge.zbar), served only as native code.
 * The symbols of the last scan.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
