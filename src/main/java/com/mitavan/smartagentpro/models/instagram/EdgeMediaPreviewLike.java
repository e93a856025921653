package com.mitavan.smartagentpro.models.instagram;

public class EdgeMediaPreviewLike {

}
