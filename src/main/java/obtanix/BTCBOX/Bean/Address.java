package obtanix.BTCBOX.Bean;

/**
 * Wraps one DetailAddress under the key results; no accessors are defined.
 */
class Address {
    private DetailAddress results;
}
