package com.zalvino.phone.integration;

/** An access number, used to store data through integration methods. */
public class AccessNumber extends IntegrationObject {
}
