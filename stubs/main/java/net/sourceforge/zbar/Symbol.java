/*
 * Stand-in for ZBar's Android library (net.sourceforge.zbar), served only as native code.
 * One decoded code.
 */
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
