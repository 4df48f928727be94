/*
 * Receives the city name each time the shared selection is announced.
 */
package bll;

/**
 * 所选城市变化的监听, 通过 Wb2014Application.addOnCityChangeListener 注册.
 */
public interface ICityChange {
    void onCityChanged(String cityName);
}
