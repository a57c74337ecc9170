/*
 * Gives each pairing manager its own PairingCodeGenerator, while the generator's code cache stays
 * shared.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

public class PairingManager {

    public final PairingCodeGenerator codeGenerator = new PairingCodeGenerator();

}
