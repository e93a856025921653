package com.mitavan.smartagentpro.models.spotify;

public class External_urls______ {

}
