package com.google.unity.mediation.maio;

public final class R {}
