<!-- 代替 hosws 后台服务器的静态网页 -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>信用支付</title></head>
<body><h3>信用支付</h3><p>信用支付订单待支付。</p></body></html>
