package com.norvazo.discovery;

/** One entry of the result list DeviceSearch keeps from its last search. */
public final class DeviceInfo3 {
}
