<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>水印相机</title></head>
<body style="font-family:sans-serif;margin:16px">
<h2>水印相机</h2>
<p>在美图页点击相机按钮拍照或选取照片，添加天气水印、文字和贴纸后即可保存或分享。</p>
</body></html>
