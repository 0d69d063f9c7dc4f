/*
 * Declares no methods, so implementing it adds no behavior; AdProvider implements it.
 */
package app.ads.spi;

public interface ProviderCallback {
}
