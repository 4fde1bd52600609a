/*
 * An offered amount, its terbilang string and a mutable checked flag that NominalInstantAdapter
 * sets on the tapped item and clears on the others.
 */
package com.cyteto.android.model.topup;

public class PilihNominal {
    private final float nominal;
    private final String terbilang;
    private boolean checked;

    public PilihNominal(float nominal, String terbilang) {
        this.nominal = nominal;
        this.terbilang = terbilang;
    }

    public float getNominal() { return nominal; }

    /**
     * The cast drops fractions, so 250000f gives "250000", not "250000.0".
     */
    public String getNominalAsString() { return String.valueOf((long) nominal); }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
