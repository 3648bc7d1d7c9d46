package com.example.networking;

public final class R {
    private R(){}
}
