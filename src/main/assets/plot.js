// Plots line series on a canvas with a grid, axis labels and a legend; shared by the graph pages.

function niceMax(v) {
  if (!(v > 0)) return 1;
  var p = Math.pow(10, Math.floor(Math.log(v) / Math.LN10)), m = v / p;
  return (m <= 1 ? 1 : m <= 2 ? 2 : m <= 2.5 ? 2.5 : m <= 4 ? 4 : m <= 5 ? 5 : m <= 6 ? 6 : m <= 8 ? 8 : 10) * p;
}

function label(v) {
  return v === Math.round(v) || v >= 10 ? String(Math.round(v)) : v.toFixed(1);
}

// Sizes the page's canvas to the window, at least minHeight tall, and clears it: {ctx, width, height}.
function prepareCanvas(minHeight) {
  var canvas = document.getElementById("graph"), ratio = window.devicePixelRatio || 1;
  var width = window.innerWidth, height = Math.max(window.innerHeight, minHeight);
  canvas.width = width * ratio; canvas.height = height * ratio;
  canvas.style.width = width + "px"; canvas.style.height = height + "px";
  var ctx = canvas.getContext("2d");
  ctx.setTransform(ratio, 0, 0, ratio, 0, 0);
  ctx.clearRect(0, 0, width, height);
  return { ctx: ctx, width: width, height: height };
}

// The JSON the page's JSInterface.<method>() hands over, or null when there is none or it does not parse.
function interfaceData(method) {
  try {
    return JSON.parse(window.JSInterface ? JSInterface[method]() : "null");
  } catch (e) {
    return null;
  }
}

// The centred message shown in place of a graph.
function showMessage(page, text) {
  page.ctx.fillStyle = "#555555"; page.ctx.font = "16px sans-serif"; page.ctx.textAlign = "center";
  page.ctx.fillText(text, page.width / 2, page.height / 2);
}

// series: [{name, color, points: [[x, y], ...]}], drawn in the box {x, y, w, h}
function plot(ctx, box, title, xUnit, yUnit, series) {
  var maxX = 0, maxY = 0, i, j;
  for (i = 0; i < series.length; i++) {
    for (j = 0; j < series[i].points.length; j++) {
      maxX = Math.max(maxX, series[i].points[j][0]);
      maxY = Math.max(maxY, series[i].points[j][1]);
    }
  }
  maxX = niceMax(maxX); maxY = niceMax(maxY);
  var left = box.x + 48, top = box.y + 40, w = box.w - 64, h = box.h - 80;
  ctx.fillStyle = "#000000"; ctx.font = "bold 14px sans-serif"; ctx.textAlign = "left";
  ctx.fillText(title, box.x + 8, box.y + 18);
  ctx.font = "11px sans-serif"; ctx.strokeStyle = "#dddddd"; ctx.lineWidth = 1;
  for (i = 0; i <= 5; i++) {
    var gy = top + h - h * i / 5, gx = left + w * i / 5;
    ctx.beginPath(); ctx.moveTo(left, gy); ctx.lineTo(left + w, gy); ctx.stroke();
    ctx.beginPath(); ctx.moveTo(gx, top); ctx.lineTo(gx, top + h); ctx.stroke();
    ctx.fillStyle = "#555555";
    ctx.textAlign = "right"; ctx.fillText(label(maxY * i / 5), left - 4, gy + 4);
    ctx.textAlign = i === 5 ? "right" : "center";
    ctx.fillText(label(maxX * i / 5) + (i === 5 ? " " + xUnit : ""), i === 5 ? gx + 8 : gx, top + h + 14);
  }
  ctx.textAlign = "left"; ctx.fillText(yUnit, box.x + 4, top - 6);
  ctx.strokeStyle = "#000000"; ctx.strokeRect(left, top, w, h);
  ctx.lineWidth = 2;
  for (i = 0; i < series.length; i++) {
    var s = series[i];
    ctx.strokeStyle = s.color;
    ctx.beginPath();
    for (j = 0; j < s.points.length; j++) {
      var px = left + w * s.points[j][0] / maxX, py = top + h - h * s.points[j][1] / maxY;
      if (j === 0) ctx.moveTo(px, py); else ctx.lineTo(px, py);
    }
    if (s.points.length === 1) ctx.arc(px, py, 3, 0, 2 * Math.PI);
    ctx.stroke();
  }
  // legend in one row under the graph; what does not fit is counted
  var legendX = left;
  ctx.textAlign = "left";
  for (i = 0; i < series.length; i++) {
    var name = series[i].name, room = ctx.measureText(name).width + 30;
    if (legendX + room > left + w + 16 && i > 0) {
      ctx.fillStyle = "#000000";
      ctx.fillText("+" + (series.length - i) + " more", legendX, top + h + 31);
      break;
    }
    ctx.fillStyle = series[i].color; ctx.fillRect(legendX, top + h + 22, 10, 10);
    ctx.fillStyle = "#000000"; ctx.fillText(name, legendX + 14, top + h + 31);
    legendX += room;
  }
}
