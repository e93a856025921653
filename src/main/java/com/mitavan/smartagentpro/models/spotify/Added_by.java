package com.mitavan.smartagentpro.models.spotify;

public class Added_by {

}
