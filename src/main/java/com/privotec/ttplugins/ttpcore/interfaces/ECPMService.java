package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * The eCPM service, handed in by the host.
 */
public interface ECPMService {
}
