package com.zalvino.phone.integration;

/** A denomination, used to store data through integration methods. */
public class Denomination extends IntegrationObject {
}
