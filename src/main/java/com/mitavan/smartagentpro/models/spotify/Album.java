package com.mitavan.smartagentpro.models.spotify;

public class Album {

}
