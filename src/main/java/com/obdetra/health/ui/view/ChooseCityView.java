/*
 * Declares callbacks for a chosen province and a chosen city.
 */
package com.obdetra.health.ui.view;

public interface ChooseCityView {
    void selectedProvince(String province);

    void selectedCity(String city);
}
